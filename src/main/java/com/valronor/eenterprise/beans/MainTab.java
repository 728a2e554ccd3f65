/*
 * Plain holder pairing an int resource id with a tab name, filled through the two-argument
 * constructor or the setters and read back through the getters.
 */
package com.valronor.eenterprise.beans;

public class MainTab {
    /**
     * 保存底部导航栏的数据
     */
    private int resId;
    private String tabName;


    public MainTab(){
    }

    public MainTab(int resId, String tabName) {
        this.resId = resId;
        this.tabName = tabName;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getResId() {
        return resId;
    }

    public String getTabName() {
        return tabName;
    }
}
