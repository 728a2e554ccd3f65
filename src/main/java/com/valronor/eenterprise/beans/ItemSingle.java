/*
 * Immutable pair of a title and content, both fixed by the constructor because no setters exist;
 * either may be null.
 */
package com.valronor.eenterprise.beans;

/**
 * 单条显示项：标题和内容。
 */
public class ItemSingle {

    private String title;
    private String content;

    public ItemSingle(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
