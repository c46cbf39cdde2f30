/*
 * Holds a name, a Drawable picture and an int type. It does not implement Serializable, and a
 * Drawable cannot be serialized, so the object cannot travel in an Intent.
 */
package com.star.livecloud.bean;

import android.graphics.drawable.Drawable;

public class MorePopuwindowBean {

    private String name;
    private Drawable picture;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getPicture() {
        return picture;
    }

    public void setPicture(Drawable picture) {
        this.picture = picture;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
