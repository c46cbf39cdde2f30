/*
 * One button entry that can be passed to another activity through a Parcel. writeToParcel and
 * createFromParcel must keep the same field order (Id, title, color); reordering one side alone
 * would swap values on the receiving end.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ActionSheetActivity 的一个按钮：Id 为点击后返回的值，title 为文字，color 为 0 灰色 / 1 黑色。
 */
public class ActionItem implements Parcelable {

    public int Id;
    public String title;
    public int color;

    public ActionItem(int Id, String title, int color) {
        this.Id = Id;
        this.title = title;
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(title);
        dest.writeInt(color);
    }

    public static final Parcelable.Creator<ActionItem> CREATOR = new Parcelable.Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel in) {
            // The arguments are evaluated left to right, matching the write order int, string,
            // int.
            return new ActionItem(in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };
}
