// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app: only
// the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * 自定义布局加载后回调，由调用方绑定自己的控件
 */
public interface CustomListener {
    void customLayout(View v);
}
