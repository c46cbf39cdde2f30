/*
 * Label tree node with an id, a name, a checked flag and childLabel, a list of nodes of the same
 * type, so nesting can be any depth.
 */
package com.star.livecloud.bean;

import java.util.ArrayList;

public class LabelTypeBean {

    private String id;
    private String name;
    private boolean is_checked;
    /**
     * Null until set, so callers must check it before walking the children.
     */
    private ArrayList<LabelTypeBean> childLabel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIs_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public ArrayList<LabelTypeBean> getChildLabel() {
        return childLabel;
    }

    public void setChildLabel(ArrayList<LabelTypeBean> childLabel) {
        this.childLabel = childLabel;
    }
}
