/*
 * Immutable notice record built in one constructor call; each field has a getter and none can
 * change afterwards.
 */
package com.valronor.eenterprise.model;

/**
 * 一条公告：recordID、标题、简介、日期和详情页地址（url 为空表示没有详情页）。
 */
public class Notice {

    private String recordID;
    private String title;
    private String profile;
    private String date;
    private String url;

    /**
     * All arguments are strings in the order recordID, title, profile, date, url, so a swapped
     * pair still compiles.
     */
    public Notice(String recordID, String title, String profile, String date, String url) {
        this.recordID = recordID;
        this.title = title;
        this.profile = profile;
        this.date = date;
        this.url = url;
    }

    public String getRecordID() {
        return recordID;
    }

    public String getTitle() {
        return title;
    }

    public String getProfile() {
        return profile;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
