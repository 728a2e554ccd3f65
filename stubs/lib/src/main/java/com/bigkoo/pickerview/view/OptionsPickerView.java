// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this app: only
// the members the app calls, doing the work in a plain way.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 条件选择器：一到三级联动的滚轮，第二级显示第一级选中项的子列表，第三级同理。
 */
public class OptionsPickerView<T> extends BasePickerView implements Wheel.OnWheelChangedListener {
    private final Wheel wheel1;
    private final Wheel wheel2;
    private final Wheel wheel3;

    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        LinearLayout wheels = new LinearLayout(pickerOptions.context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = new Wheel(pickerOptions.context, pickerOptions, this);
        wheel2 = new Wheel(pickerOptions.context, pickerOptions, this);
        wheel3 = new Wheel(pickerOptions.context, pickerOptions, this);
        addWheel(wheels, wheel1);
        addWheel(wheels, wheel2);
        addWheel(wheels, wheel3);
        initViews(wheels);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        wheel2.setVisibility(options2Items == null ? LinearLayout.GONE : LinearLayout.VISIBLE);
        wheel3.setVisibility(options3Items == null ? LinearLayout.GONE : LinearLayout.VISIBLE);
        wheel1.setItems(texts(options1Items, mPickerOptions.label1), mPickerOptions.option1);
        linkWheel2(mPickerOptions.option2, mPickerOptions.option3);
    }

    /**
     * 按第一级的位置刷新第二级（及第三级）
     */
    private void linkWheel2(int option2, int option3) {
        if (mOptions2Items != null) {
            wheel2.setItems(texts(child(mOptions2Items, wheel1.getValue()), mPickerOptions.label2), option2);
        }
        linkWheel3(option3);
    }

    private void linkWheel3(int option3) {
        if (mOptions3Items != null) {
            List<List<T>> options3 = child(mOptions3Items, wheel1.getValue());
            wheel3.setItems(texts(child(options3, wheel2.getValue()), mPickerOptions.label3), option3);
        }
    }

    @Override
    public void onWheelChanged(Wheel wheel) {
        int option2 = mPickerOptions.restoreItem ? 0 : wheel2.getValue();
        int option3 = mPickerOptions.restoreItem ? 0 : wheel3.getValue();
        if (wheel == wheel1) {
            linkWheel2(option2, option3);
        } else if (wheel == wheel2) {
            linkWheel3(option3);
        }
        if (mPickerOptions.optionsSelectChangeListener != null) {
            mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(
                    wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
        }
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), null);
        }
    }

    private static <E> List<E> child(List<List<E>> items, int index) {
        if (items == null || index >= items.size() || items.get(index) == null) {
            return Collections.emptyList();
        }
        return items.get(index);
    }

    private static List<String> texts(List<?> items, String label) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
                texts.add(label == null ? text : text + label);
            }
        }
        return texts;
    }
}
