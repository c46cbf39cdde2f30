/*
 * A top-level label that holds its child LabelItem objects in subItems. It uses the same JSON
 * mapping and flags as LabelItem but has no parcel support.
 */
package org.selrivo.items;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class LabelMainItem {
	public String idx = "";
	public String name = "";
	public String pIdx = "";

	public boolean isSelected = false;
	public boolean isChecked = false;
	
	public ArrayList<LabelItem> subItems = new ArrayList<LabelItem>();

	/**
	 * 设置
	 * 
	 * @param idx
	 */
	public void setIdx(String idx) {
		if (idx != null)
			this.idx = idx;
	}

	public void setPIdx(String pIdx) {
		if (pIdx != null)
			this.pIdx = pIdx;
	}

	public void setName(String name) {
		if (name != null)
			this.name = name;
	}

	public void setSelected(boolean flag) {
		isSelected = flag;
	}

	public void setChecked(boolean flag) {
		isChecked = flag;
	}

	public void setPropertys(JSONObject value) {
		if (value == null)
			return;
		// Values are cast to String, so a non-string value throws ClassCastException.
		setIdx((String) value.get("id"));
		setPIdx((String) value.get("pid"));
		setName((String) value.get("name"));
	}

	public void recycle() {
		idx = "";
		name = "";
		pIdx = "";

		isSelected = false;
		isChecked = false;
		
		// Recreates the list if it was set to null and then empties it, so subItems is a usable
		// empty list after recycle.
		if (subItems == null) {
			subItems = new ArrayList<LabelItem>();
		}
		subItems.clear();
	}

}
