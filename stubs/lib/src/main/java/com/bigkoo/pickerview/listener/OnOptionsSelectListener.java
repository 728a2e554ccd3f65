// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app: only
// the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * 条件选择器确定时回调各级选中的位置
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
