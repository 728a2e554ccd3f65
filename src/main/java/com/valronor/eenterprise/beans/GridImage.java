/*
 * Value holder for one image's address, its thumbnail or local path, and its caption.
 */
package com.valronor.eenterprise.beans;

/**
 * 一张图片：url 为原图地址，path 为缩略图地址（或本地路径），text 为图片说明。
 */
public class GridImage {

    private String url;
    private String text;
    private String path;

    public GridImage() {
    }

    /**
     * Arguments map in order: images goes to url, text to text, and thumbnail to path.
     */
    public GridImage(String images, String text, String thumbnail) {
        this.url = images;
        this.text = text;
        this.path = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }
}
