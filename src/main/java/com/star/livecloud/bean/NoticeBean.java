/*
 * Mutable pair of content and time strings; time is kept as text, with no parsing or format check.
 */
package com.star.livecloud.bean;

public class NoticeBean {

    private String content;
    private String time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
