/*
 * Mostly fixed after construction: name, bytes, webUrl and type have no setters, and only intro
 * and webShotrUrl can change.
 */
package com.star.livecloud.bean;

/**
 * 课程介绍的一项：图片 + 文字。type 1 来自服务器（图片在 webUrl，webShotrUrl 为服务器的相对路径），
 * type 0 为本地选择的图片（bytes）。
 */
public class IntroInfo {

    private String name;
    private String intro;
    private byte[] bytes;
    private String webUrl;
    private String webShotrUrl;
    /**
     * Only 0 and 1 are described; nothing here checks the value.
     */
    private int type;

    /**
     * webShotrUrl is not a constructor argument, so it stays null until setWebShotrUrl is called.
     */
    public IntroInfo(String name, String intro, byte[] bytes, String webUrl, int type) {
        this.name = name;
        this.intro = intro;
        this.bytes = bytes;
        this.webUrl = webUrl;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWebShotrUrl() {
        return webShotrUrl;
    }

    public void setWebShotrUrl(String webShotrUrl) {
        this.webShotrUrl = webShotrUrl;
    }

    public int getType() {
        return type;
    }
}
