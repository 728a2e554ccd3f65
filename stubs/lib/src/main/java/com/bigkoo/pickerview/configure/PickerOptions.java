// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app: only
// the members the app calls, doing the work in a plain way.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * 选择器的配置，由 Builder 填写，交给 OptionsPickerView / TimePickerView 使用
 */
public class PickerOptions {
    public Context context;

    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnTimeSelectListener timeSelectListener;

    //自定义布局
    public int layoutRes;
    public CustomListener customListener;

    //居中对话框（否则显示在底部）
    public boolean isDialog;

    public String textContentTitle = "";
    public int textColorTitle = Color.BLACK;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = Color.WHITE;
    public int textColorCancel = 0xFF057DFF;
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCenter = 0xFF2A2A2A;
    public int textSizeContent = 18;

    //条件选择器
    public int option1;
    public int option2;
    public int option3;
    public boolean restoreItem;
    public String label1;
    public String label2;
    public String label3;

    //时间选择器：年 月 日 时 分 秒
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public String[] timeLabels = new String[]{"年", "月", "日", "时", "分", "秒"};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
