/*
 * Mutable pair of headimgurl and name with plain accessors; both start null.
 */
package com.star.livecloud.bean;

public class LiveVisterBean {

    private String headimgurl;
    private String name;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
