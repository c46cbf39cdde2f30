/*
 * Holds what is shown about one live room as strings: ids, titles, times, stream and video
 * addresses, payment and recording state, counters and two labels. setPropertys copies server JSON
 * keys into these fields. writeToParcel and CREATOR carry twenty-four of them across a Parcel in
 * one fixed order. An attached TextView reference is kept only in this object and is not parceled.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class RoomItem extends ParceableObject {
	public String type = "";
	public String roomId = "";
	public String roomName = "";
	public String summary = "";
	public String cover = "";

	public String startTime = "";
	public String endTime = "";

	public String QRCode = "";
	public String rtmpurl = "";
	// 房间状态
	public String status = "";
	// 是否付费
	public String needpay = "";
	// 录像状态
	public String recordStatus = "";
	// 赠送金额
	public String rewardMoney = "";
	// 付费价格
	public String videoMoney = "";
	// 在线人数
	public String online = "";
	// 点赞次数
	public String likes = "";
	// 直播间屏幕方向
	public String screenType = "";
	// 密码或者价格
	public String extra = "";

	public String videoURL = "";

	public String recordExpire = "";

	public String videoTip = "";
	
	public String label1="";
	public String label2="";
	public String label1_name="";
	public String label2_name="";

	/**
	 * A view reference that callers set through setTvTime. It is not written to the parcel, so a
	 * parcelled copy has null here.
	 */
	private TextView tvTime = null;

	public TextView getTvTime() {
		return tvTime;
	}

	public void setTvTime(TextView tvTime) {
		this.tvTime = tvTime;
	}
	
	

	/**
	 * 创建
	 */
	public static final Parcelable.Creator<RoomItem> CREATOR = new Parcelable.Creator<RoomItem>() {
		// Reads the same twenty-four strings in the order writeToParcel writes them. type is not
		// among them, so a copy gets the empty default.
		public RoomItem createFromParcel(Parcel in) {
			RoomItem info = new RoomItem();
			info.roomId = in.readString();
			info.roomName = in.readString();
			info.summary = in.readString();
			info.cover = in.readString();

			info.startTime = in.readString();
			info.endTime = in.readString();

			info.QRCode = in.readString();
			info.rtmpurl = in.readString();
			info.status = in.readString();
			info.needpay = in.readString();

			info.recordStatus = in.readString();
			info.rewardMoney = in.readString();
			info.videoMoney = in.readString();
			info.online = in.readString();

			info.likes = in.readString();
			info.screenType = in.readString();
			info.extra = in.readString();

			info.videoURL = in.readString();
			info.recordExpire = in.readString();
			info.videoTip = in.readString();
			info.label1 = in.readString();
			info.label2 = in.readString();
			info.label1_name = in.readString();
			info.label2_name = in.readString();
			
		
			return info;
		}

		public RoomItem[] newArray(int size) {
			return new RoomItem[size];
		}
	};

	/**
	 * Null input changes nothing. Several field names differ from their keys: id goes to roomId,
	 * title to roomName, intro to summary, readings to online, price_or_pwd to extra, and
	 * qrcode_url to QRCode. Each listed field is overwritten with whatever MyUtil.getStrFromObj
	 * returns, with no null guard, unlike the setters in ChatItem.
	 */
	public void setPropertys(JSONObject value) {
		if (value != null) {
			type = MyUtil.getStrFromObj(value.get("type"));
			
			roomId = MyUtil.getStrFromObj(value.get("id"));
			roomName = MyUtil.getStrFromObj(value.get("title"));

			summary = MyUtil.getStrFromObj(value.get("intro"));
			cover = MyUtil.getStrFromObj(value.get("cover"));

			startTime = MyUtil.getStrFromObj(value.get("starttime"));
			endTime = MyUtil.getStrFromObj(value.get("endtime"));

			QRCode = MyUtil.getStrFromObj(value.get("qrcode_url"));
			rtmpurl = MyUtil.getStrFromObj(value.get("rtmpurl"));

			status = MyUtil.getStrFromObj(value.get("status"));
			needpay = MyUtil.getStrFromObj(value.get("needpay"));

			recordStatus = MyUtil.getStrFromObj(value.get("record_status"));
			rewardMoney = MyUtil.getStrFromObj(value.get("rewards_money"));// 赠送的金额

			videoMoney = MyUtil.getStrFromObj(value.get("video_money"));
			online = MyUtil.getStrFromObj(value.get("readings")); // 在线人数

			likes = MyUtil.getStrFromObj(value.get("likes")); // 点赞次数

			screenType = MyUtil.getStrFromObj(value.get("screen_type"));
			extra = MyUtil.getStrFromObj(value.get("price_or_pwd"));

			videoURL = MyUtil.getStrFromObj(value.get("videourl"));
			recordExpire = MyUtil.getStrFromObj(value.get("record_expires"));
			videoTip = MyUtil.getStrFromObj(value.get("videourl_tip"));
		
			label1 = MyUtil.getStrFromObj(value.get("label1"));
			label2 = MyUtil.getStrFromObj(value.get("label2"));
			label1_name = MyUtil.getStrFromObj(value.get("label1_name"));
			label2_name = MyUtil.getStrFromObj(value.get("label2_name"));
		}
	}

	/**
	 * 序列化
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * 序列化
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be added here and in createFromParcel at the same position; otherwise
		// every later string lands in the wrong field.
		dest.writeString(roomId);
		dest.writeString(roomName);
		dest.writeString(summary);
		dest.writeString(cover);

		dest.writeString(startTime);
		dest.writeString(endTime);

		dest.writeString(QRCode);
		dest.writeString(rtmpurl);
		dest.writeString(status);
		dest.writeString(needpay);

		dest.writeString(recordStatus);
		dest.writeString(rewardMoney);
		dest.writeString(videoMoney);
		dest.writeString(online);

		dest.writeString(likes);
		dest.writeString(screenType);
		dest.writeString(extra);

		dest.writeString(videoURL);
		dest.writeString(recordExpire);
		dest.writeString(videoTip);
		
		// The labels go last, so they are the last four strings read back.
		dest.writeString(label1);
		dest.writeString(label2);
		dest.writeString(label1_name);
		dest.writeString(label2_name);
		
	}
}
