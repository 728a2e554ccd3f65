/*
 * Base class for the app's screens: it adds each activity to ActivityCollector when created and
 * removes it when destroyed, and reads the logged-in user's ID from the app's shared preferences.
 */
package com.valronor.eenterprise.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valronor.eenterprise.utils.ActivityCollector;
import com.valronor.eenterprise.utils.ActivityUtils;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 获取保存的用户ID，未登录时为空字符串
     */
    public String getUserID() {
        return ActivityUtils.getSharedPreferences(this).getString("userID", "");
    }
}
