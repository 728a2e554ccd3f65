// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app: only
// the members the app calls.
package com.bigkoo.pickerview.listener;

/**
 * 条件选择器滚轮变动时回调各级当前的位置
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
