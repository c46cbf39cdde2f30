/*
 * Carries one product's listing data as strings, filled from a JSON object and passed between
 * components as a Parcel. setPropertys fills the fields from server keys. writeToParcel and
 * CREATOR move eight strings in one shared order, and isCheck is not carried.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class ProductItem extends ParceableObject {

	public boolean isCheck = false;
	public String productID = "";
	public String productImg = "";
	public String productName = "";
	public String nowPrice = "";
	public String orginPrice = "";

	public String giftAmount = "";

	public String sellCount = "";

	public String storeNum = "";

	

	/**
	 * 创建
	 */
	public static final Parcelable.Creator<ProductItem> CREATOR = new Parcelable.Creator<ProductItem>() {
		public ProductItem createFromParcel(Parcel in) {
			ProductItem info = new ProductItem();
			// The read order must mirror writeToParcel: id, image, name, the two prices,
			// giftAmount, sellCount, storeNum. Any mismatch shifts every later field.
			info.productID = in.readString();
			info.productImg = in.readString();
			info.productName = in.readString();

			info.nowPrice = in.readString();
			info.orginPrice = in.readString();
			info.giftAmount = in.readString();

			info.sellCount = in.readString();
			info.storeNum = in.readString();
			
			return info;
		}

		public ProductItem[] newArray(int size) {
			return new ProductItem[size];
		}
	};

	public void setPropertys(JSONObject value) {
		// A null object leaves all fields as they were. Keys such as pid, default_imgurl and
		// storenum differ from the field names. giftAmount is not read from JSON here and keeps
		// its current value.
		if (value != null) {

			productID = MyUtil.getStrFromObj(value.get("pid"));
			productImg = MyUtil
					.getStrFromObj(value.get("default_imgurl"));
			productName = MyUtil.getStrFromObj(value.get("name"));

			nowPrice = MyUtil.getStrFromObj(value.get("now_price"));
			orginPrice = MyUtil.getStrFromObj(value.get("orgin_price"));

			sellCount = MyUtil.getStrFromObj(value.get("sell_count"));
			storeNum = MyUtil.getStrFromObj(value.get("storenum"));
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
		dest.writeString(productID);
		dest.writeString(productImg);
		dest.writeString(productName);

		dest.writeString(nowPrice);
		dest.writeString(orginPrice);
		dest.writeString(giftAmount);

		dest.writeString(sellCount);
		dest.writeString(storeNum);
	}
}
