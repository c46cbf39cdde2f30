/*
 * Mutable record of a course id, title, titleUrl, an int sort value and an ifChange flag, with no
 * logic; unlike BaseBean subclasses it is not Serializable.
 */
package com.star.livecloud.bean;

/**
 * Fields stay null, 0 and false until set.
 */
public class CorseSortBean {

    private String id;
    private String title;
    private String titleUrl;
    private int sort;
    private boolean ifChange;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isIfChange() {
        return ifChange;
    }

    public void setIfChange(boolean ifChange) {
        this.ifChange = ifChange;
    }
}
