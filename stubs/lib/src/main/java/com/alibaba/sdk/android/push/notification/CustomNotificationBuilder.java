// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), written for this app:
// only the members the app calls.
package com.alibaba.sdk.android.push.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * 按编号登记自定义通知样式
 */
public class CustomNotificationBuilder {
    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();
    private final Map<Integer, BasicCustomPushNotification> notifications = new HashMap<>();

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    public boolean setCustomNotification(int customNotificationId, BasicCustomPushNotification notification) {
        notifications.put(customNotificationId, notification);
        return true;
    }
}
