/*
 * Models a label with its own id, a parent id and a name, filled from JSON or from a database row
 * and carried across a Parcel. The selection and check flags are UI state only, and the parcel
 * methods neither read nor write them.
 */
package org.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;

public class LabelItem extends ParceableObject {
	public String idx = "";
	public String name = "";
	public String pIdx = "";

	public boolean isSelected = false;
	public boolean isChecked = false;

	/**
	 * 创建
	 */
	public static final Parcelable.Creator<LabelItem> CREATOR = new Parcelable.Creator<LabelItem>() {
		public LabelItem createFromParcel(Parcel in) {
			LabelItem info = new LabelItem();
			info.idx = in.readString();
			info.name = in.readString();
			info.pIdx = in.readString();
			return info;
		}

		public LabelItem[] newArray(int size) {
			return new LabelItem[size];
		}
	};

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
		// The values are cast, so each must be a String or absent; a number under id would throw
		// ClassCastException.
		setIdx((String) value.get("id"));
		setPIdx((String) value.get("pid"));
		setName((String) value.get("name"));
	}

	/**
	 * Expects the cursor to sit on a row that has id, pid and name columns. Returns false only for
	 * a null cursor.
	 */
	public boolean setDBPropertys(Cursor cursor) {
		if (cursor == null)
			return false;

		setIdx(cursor.getString(cursor.getColumnIndex("id")));

		setPIdx(cursor.getString(cursor.getColumnIndex("pid")));

		setName(cursor.getString(cursor.getColumnIndex("name")));

		return true;
	}

	public void recycle() {
		idx = "";
		name = "";
		pIdx = "";

		isSelected = false;
		isChecked = false;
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
		// The order must match createFromParcel: idx, name, pIdx.
		dest.writeString(idx);
		dest.writeString(name);
		dest.writeString(pIdx);
	}
}
