/*
 * Picker entry for a province that shows only its name, which is null until setName is called.
 */
package com.valronor.eenterprise.beans;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 省份，城市选择器第一列的条目
 */
public class Province implements IPickerViewData {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
