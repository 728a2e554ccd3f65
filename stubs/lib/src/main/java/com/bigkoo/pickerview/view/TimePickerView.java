// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app: only
// the members the app calls, doing the work in a plain way.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时间选择器：年 月 日 时 分 秒六个滚轮，按 type 显示其中几个；隐藏的滚轮保持初始时间的值。
 */
public class TimePickerView extends BasePickerView implements Wheel.OnWheelChangedListener {
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final Wheel[] wheels = new Wheel[6];
    private final int startYear;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        Calendar date = pickerOptions.date != null ? pickerOptions.date : Calendar.getInstance();
        startYear = pickerOptions.startDate != null ? pickerOptions.startDate.get(Calendar.YEAR) : 1900;
        int endYear = pickerOptions.endDate != null ? pickerOptions.endDate.get(Calendar.YEAR) : 2100;

        LinearLayout row = new LinearLayout(pickerOptions.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new Wheel(pickerOptions.context, pickerOptions, this);
            addWheel(row, wheels[i]);
            boolean shown = pickerOptions.type != null && i < pickerOptions.type.length && pickerOptions.type[i];
            wheels[i].setVisibility(shown ? LinearLayout.VISIBLE : LinearLayout.GONE);
        }
        wheels[YEAR].setItems(numbers(startYear, endYear, YEAR), date.get(Calendar.YEAR) - startYear);
        wheels[MONTH].setItems(numbers(1, 12, MONTH), date.get(Calendar.MONTH));
        updateDays(date.get(Calendar.DAY_OF_MONTH) - 1);
        wheels[HOUR].setItems(numbers(0, 23, HOUR), date.get(Calendar.HOUR_OF_DAY));
        wheels[MINUTE].setItems(numbers(0, 59, MINUTE), date.get(Calendar.MINUTE));
        wheels[SECOND].setItems(numbers(0, 59, SECOND), date.get(Calendar.SECOND));
        initViews(row);
    }

    /**
     * 日的条目随选中的年月变化（如二月只有 28 或 29 天）
     */
    private void updateDays(int dayIndex) {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(startYear + wheels[YEAR].getValue(), wheels[MONTH].getValue(), 1);
        wheels[DAY].setItems(numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), DAY), dayIndex);
    }

    private List<String> numbers(int from, int to, int wheel) {
        String[] labels = mPickerOptions.timeLabels;
        String label = labels != null && wheel < labels.length && labels[wheel] != null ? labels[wheel] : "";
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(i + label);
        }
        return items;
    }

    @Override
    public void onWheelChanged(Wheel wheel) {
        if (wheel == wheels[YEAR] || wheel == wheels[MONTH]) {
            updateDays(wheels[DAY].getValue());
        }
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear + wheels[YEAR].getValue(), wheels[MONTH].getValue(), wheels[DAY].getValue() + 1,
                wheels[HOUR].getValue(), wheels[MINUTE].getValue(), wheels[SECOND].getValue());
        if (mPickerOptions.startDate != null && calendar.before(mPickerOptions.startDate)) {
            calendar = (Calendar) mPickerOptions.startDate.clone();
        } else if (mPickerOptions.endDate != null && calendar.after(mPickerOptions.endDate)) {
            calendar = (Calendar) mPickerOptions.endDate.clone();
        }
        mPickerOptions.timeSelectListener.onTimeSelect(calendar.getTime(), null);
    }
}
