// Stand-in for the Android-PickerView library (com.contrarywind), written for this app: only the
// members the app calls.
package com.contrarywind.interfaces;

/**
 * 选择器条目：滚轮上显示 getPickerViewText 的文字。
 */
public interface IPickerViewData {
    String getPickerViewText();
}
