// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push), written for this app:
// only the members the app calls.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 点击推送通知打开的页面：通知的标题、摘要放在 Intent 的 "title"、"summary" 里，
 * 其余 extras 作为附加字段，一起交给 onSysNoticeOpened。
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && (extras.containsKey("title") || extras.containsKey("summary"))) {
            Map<String, String> extraMap = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!"title".equals(key) && !"summary".equals(key)) {
                    extraMap.put(key, String.valueOf(extras.get(key)));
                }
            }
            onSysNoticeOpened(extras.getString("title"), extras.getString("summary"), extraMap);
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
