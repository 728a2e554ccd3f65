// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), written for this app:
// only the members the app calls.
package com.alibaba.sdk.android.push.notification;

/**
 * 自定义通知样式：提醒方式与状态栏图标
 */
public class BasicCustomPushNotification {
    private int remindType;
    private int statusBarDrawable;

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setStatusBarDrawable(int statusBarDrawable) {
        this.statusBarDrawable = statusBarDrawable;
    }
}
