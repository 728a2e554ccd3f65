/*
 * Mutable holder for a tab's name and a request code string; both start null until their setters
 * are called.
 */
package com.valronor.eenterprise.beans;

public class TaskTab {
    private String tabName;
    private String tabRequestCode;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabRequestCode() {
        return tabRequestCode;
    }

    public void setTabRequestCode(String tabRequestCode) {
        this.tabRequestCode = tabRequestCode;
    }
}
