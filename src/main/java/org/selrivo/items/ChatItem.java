/*
 * Represents one chat entry that can be filled from a JSON object, passed between Android
 * components as a Parcel, and reset for reuse. setPropertys maps server keys onto fields through
 * null-guarded setters. recycle clears everything back to empty. writeToParcel and CREATOR move
 * eight string fields in one shared order.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class ChatItem extends ParceableObject {
	public String idx = "";
	public String image = "";
	public String name = "";
	public String content = "";
	public String multiple = ""; // 倍数
	public String meaning = ""; // 意义
	public String uType = "";
	public String type = "";
	public boolean isSelected = false;

	/**
	 * 创建
	 */
	public static final Parcelable.Creator<ChatItem> CREATOR = new Parcelable.Creator<ChatItem>() {
		// Reads the strings in exactly the order writeToParcel writes them: idx, name, content,
		// image, type, multiple, meaning, uType. isSelected is not carried, so a copy always
		// starts unselected.
		public ChatItem createFromParcel(Parcel in) {
			ChatItem info = new ChatItem();
			info.idx = in.readString();
			info.name = in.readString();
			info.content = in.readString();
			info.image = in.readString();
			info.type = in.readString();
			info.multiple = in.readString();
			info.meaning = in.readString();
			info.uType = in.readString();
			return info;
		}

		public ChatItem[] newArray(int size) {
			return new ChatItem[size];
		}
	};

	/**
	 * 设置
	 * 
	 * @param idx
	 */
	public void setIdx(String idx) {
		// A null argument leaves the current value, so a field never becomes null through its
		// setter.
		if (idx != null)
			this.idx = idx;
	}

	public void setName(String name) {
		if (name != null)
			this.name = name;
	}

	public void setContent(String content) {
		if (content != null)
			this.content = content;
	}

	public void setImage(String image) {
		if (image != null)
			this.image = image;
	}

	public void setType(String type) {
		if (type != null)
			this.type = type;
	}

	public void setMultiple(String multiple) {
		if (multiple != null)
			this.multiple = multiple;
	}

	public void setMeaning(String meaning) {
		if (meaning != null)
			this.meaning = meaning;
	}
	
	public void setUType(String uType) {
		if (uType != null)
			this.uType = uType;
	}
	
	public void setSelected(boolean flag) {
		isSelected = flag;
	}

	public void setPropertys(JSONObject value) {
		if (value == null)
			return;
		// Keys differ from field names: id fills idx, headimgurl fills image, saying_ptype fills
		// uType, and content_type fills type. If MyUtil.getStrFromObj yields null, the guarded
		// setter keeps the old value.
		setIdx(MyUtil.getStrFromObj(value.get("id")));
		setName(MyUtil.getStrFromObj(value.get("name")));
		setContent(MyUtil.getStrFromObj(value.get("content")));
		setImage(MyUtil.getStrFromObj(value.get("headimgurl")));
		
		setUType(MyUtil.getStrFromObj(value.get("saying_ptype")));

		setType(MyUtil.getStrFromObj(value.get("content_type")));
		setMultiple(MyUtil.getStrFromObj(value.get("multiple")));
		setMeaning(MyUtil.getStrFromObj(value.get("meaning")));

	}

	/**
	 * Returns the item to its freshly constructed state so it can be reused.
	 */
	public void recycle() {
		idx = "";
		name = "";
		image = "";
		content = "";

		type = "";
		multiple = "";
		meaning = "";
		uType = "";
		isSelected = false;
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
		dest.writeString(idx);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeString(image);
		
		dest.writeString(type);
		dest.writeString(multiple);
		dest.writeString(meaning);
		dest.writeString(uType);

	}

}
