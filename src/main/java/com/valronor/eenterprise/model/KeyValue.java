/*
 * Immutable row of display data set entirely by the eight-argument constructor, whose argument
 * order is key, value, keyColor, color, keyIcon, icon, num, installState.
 */
package com.valronor.eenterprise.model;

/**
 * 列表中的一行键值：key 为标题，value 为显示内容（多数接口两者都填 title），
 * color 为 value 的文字颜色（如 "#FF0000"），icon 为图标地址，num 为数量，
 * installState 为品牌统计中该行对应的施工状态。
 * keyColor、keyIcon 由调用方原样传入，目前各接口都传 ""。
 */
public class KeyValue {

    private String key;
    private String value;
    private String keyColor;
    private String color;
    private String keyIcon;
    private String icon;
    /**
     * Count kept as a string and passed through without parsing.
     */
    private String num;
    private String installState;

    /**
     * Every argument is a String, so swapping two positions still compiles and shows up only as
     * wrong text on screen.
     */
    public KeyValue(String key, String value, String keyColor, String color, String keyIcon, String icon, String num, String installState) {
        this.key = key;
        this.value = value;
        this.keyColor = keyColor;
        this.color = color;
        this.keyIcon = keyIcon;
        this.icon = icon;
        this.num = num;
        this.installState = installState;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getNum() {
        return num;
    }

    public String getInstallState() {
        return installState;
    }
}
