// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app: only
// the members the app calls, doing the work in a plain way.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/**
 * 一个滚轮：NumberPicker 显示一列文字，值即选中的位置。滚动或 setValue 改变位置后通知所属选择器。
 */
class Wheel extends NumberPicker {

    interface OnWheelChangedListener {
        void onWheelChanged(Wheel wheel);
    }

    private OnWheelChangedListener mListener;
    private boolean mQuiet;

    Wheel(Context context, PickerOptions options, OnWheelChangedListener listener) {
        super(context);
        mListener = listener;
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(options.textColorCenter);
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                    context.getResources().getDisplayMetrics()));
        }
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChanged();
            }
        });
    }

    /**
     * 换一组条目并选中 index（超出范围时取最后一项），不触发变动通知
     */
    void setItems(List<String> items, int index) {
        String[] values = items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        mQuiet = true;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setWrapSelectorWheel(false);
        setValue(Math.max(0, Math.min(index, values.length - 1)));
        mQuiet = false;
    }

    @Override
    public void setValue(int value) {
        super.setValue(value);
        notifyChanged();
    }

    private void notifyChanged() {
        if (!mQuiet && mListener != null) {
            mListener.onWheelChanged(this);
        }
    }
}
