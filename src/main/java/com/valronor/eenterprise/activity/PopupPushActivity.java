/*
 * Handles the popup activity used by the Alibaba push SDK when a push notification is opened. On
 * creation it opens MainActivity and finishes itself. When the SDK reports that a system notice
 * was opened, it registers a custom notification style under id 1 and passes the title and summary
 * to MainApplication.notification.
 */
package com.valronor.eenterprise.activity;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.utils.ActivityUtils;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {
    final static String TAG = "PopupPushActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands off to the main screen and then finishes, so this activity does not stay in the
        // back stack.
        ActivityUtils.toNewActivity(this, MainActivity.class);
        finish();
    }


    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        Log.e("onNotification", "onNotification-onSysNoticeOpened");
        Log.e("OnMiPushSysNoticeOpened", "title"+title + ", content: " + summary + ", extMap: " + extMap);
        BasicCustomPushNotification notification = new BasicCustomPushNotification();
        notification.setRemindType(2);
        notification.setStatusBarDrawable(R.mipmap.ic_launcher_foreground);
        // The style is stored in the SDK's builder under id 1, replacing any style already
        // registered there.
        CustomNotificationBuilder.getInstance().setCustomNotification(1, notification);
        MainApplication.notification(title, summary);
    }
}
