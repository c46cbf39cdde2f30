/*
 * Holds app-wide settings received as a JSON object, with every value kept as a string.
 * setPropertys copies each known key into its field through the setters, and the getters hand
 * those values to the rest of the app. The first three fields start with preset strings and the
 * rest start empty. These starting values stay until setPropertys overwrites them.
 */
package org.selrivo.items;

import android.util.Log;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class AppBaseInfo {

	/**
	 * Callers see these initial strings if setPropertys is never called, or if it fails before it
	 * reaches the matching key.
	 */
	private String day_yzm_limit = "50";
	private String send_yzm_interval = "60";
	private String yzm_valid_time = "15";
	private String register_protocol_url = "";
	private String master_protocol_url = "";
	private String system_bind_type = "";
	private String is_allow_register = "";
	private String is_app_weixin_quick_login = "";
	private String is_slide_yzm = "";
	private String logo = "";
	private String index_url = "";
	
	
	
	/**
	 * Copies eleven keys in a fixed order. These setters have no null check, so whatever
	 * MyUtil.getStrFromObj returns for a missing key is stored as it is.
	 */
	public void setPropertys(JSONObject value) {
		try {

			setDay_yzm_limit(MyUtil.getStrFromObj(value.get("day_yzm_limit")));
			setSend_yzm_interval(MyUtil.getStrFromObj(value
					.get("send_yzm_interval")));
			setYzm_valid_time(MyUtil.getStrFromObj(value.get("yzm_valid_time")));
			setRegister_protocol_url(MyUtil.getStrFromObj(value
					.get("register_protocol_url")));
			setMaster_protocol_url(MyUtil.getStrFromObj(value
					.get("master_protocol_url")));

			setSystem_bind_type(MyUtil.getStrFromObj(value
					.get("system_bind_type")));
			setIs_allow_register(MyUtil.getStrFromObj(value
					.get("is_allow_register")));

			setIs_app_weixin_quick_login(MyUtil.getStrFromObj(value
					.get("is_app_weixin_quick_login")));

			setIs_slide_yzm(MyUtil.getStrFromObj(value
					.get("is_slide_yzm")));
			
			setLogo(MyUtil.getStrFromObj(value
					.get("logo")));
			
			setIndex_url(MyUtil.getStrFromObj(value
					.get("index_url")));
			

		} catch (Exception ex) {
			// An exception stops the copy partway. Fields set before it keep their new values and
			// later fields keep their old ones. A null value object fails at the first get, so
			// nothing changes.
			Log.e("AppBaseInfo", ex.getMessage());
		}
	}
	
	
	

	/**
	 * These are plain accessors with no validation, and each setter stores whatever it is given,
	 * null included.
	 */
	public String getIs_allow_register() {
		return is_allow_register;
	}

	public void setIs_allow_register(String is_allow_register) {
		this.is_allow_register = is_allow_register;
	}

	public String getIs_app_weixin_quick_login() {
		return is_app_weixin_quick_login;
	}

	public void setIs_app_weixin_quick_login(String is_app_weixin_quick_login) {
		this.is_app_weixin_quick_login = is_app_weixin_quick_login;
	}

	public String getDay_yzm_limit() {
		return day_yzm_limit;
	}

	public void setDay_yzm_limit(String day_yzm_limit) {
		this.day_yzm_limit = day_yzm_limit;
	}

	public String getSend_yzm_interval() {
		return send_yzm_interval;
	}

	public void setSend_yzm_interval(String send_yzm_interval) {
		this.send_yzm_interval = send_yzm_interval;
	}

	public String getYzm_valid_time() {
		return yzm_valid_time;
	}

	public void setYzm_valid_time(String yzm_valid_time) {
		this.yzm_valid_time = yzm_valid_time;
	}

	public String getRegister_protocol_url() {
		return register_protocol_url;
	}

	public void setRegister_protocol_url(String register_protocol_url) {
		this.register_protocol_url = register_protocol_url;
	}

	public String getMaster_protocol_url() {
		return master_protocol_url;
	}

	public void setMaster_protocol_url(String master_protocol_url) {
		this.master_protocol_url = master_protocol_url;
	}

	public String getSystem_bind_type() {
		return system_bind_type;
	}

	public void setSystem_bind_type(String system_bind_type) {
		this.system_bind_type = system_bind_type;
	}

	public String getIs_slide_yzm() {
		return is_slide_yzm;
	}

	public void setIs_slide_yzm(String is_slide_yzm) {
		this.is_slide_yzm = is_slide_yzm;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIndex_url() {
		return index_url;
	}

	public void setIndex_url(String index_url) {
		this.index_url = index_url;
	}
}
