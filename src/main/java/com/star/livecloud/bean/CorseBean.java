/*
 * A plain data holder for one course in a list, with a getter and setter for each field and no
 * logic of its own. Every field is a String, so counts such as readings and switches such as
 * needpay arrive as text, and callers must parse or compare them as strings. Setters store
 * whatever they are given, null included, with no checks.
 */
package com.star.livecloud.bean;

/**
 * 课程列表
 */
public class CorseBean extends BaseBean {

    /**
     * The id is text, so compare ids with equals, not with ==.
     */
    private String id;
    private String name;
    private String initTime;
    private String videoType;
    private String live_status;
    private String readings;
    private String needpay;
    private String cover;
    private String videoUrl;
    private String data_report_url;
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInitTime() {
        return initTime;
    }

    public void setInitTime(String initTime) {
        this.initTime = initTime;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getLive_status() {
        return live_status;
    }

    public void setLive_status(String live_status) {
        this.live_status = live_status;
    }

    public String getReadings() {
        return readings;
    }

    public void setReadings(String readings) {
        this.readings = readings;
    }

    public String getNeedpay() {
        return needpay;
    }

    public void setNeedpay(String needpay) {
        this.needpay = needpay;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * The accessor is spelled getVideoUrl with a capital U, while DetailCorseBean uses
     * getVideourl, so code that moves values between the two must match each spelling.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getData_report_url() {
        return data_report_url;
    }

    public void setData_report_url(String data_report_url) {
        this.data_report_url = data_report_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
