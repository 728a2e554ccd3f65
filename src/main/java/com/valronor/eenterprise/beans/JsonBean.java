/*
 * Models a province and its cities for a picker, where each city holds its district names as plain
 * strings. The province name is what the picker's first column shows through getPickerViewText.
 */
package com.valronor.eenterprise.beans;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省份：名称和其下的城市列表，供省市县选择器使用。
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> cityList;

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }

    // 选择器第一列显示的文字
    @Override
    public String getPickerViewText() {
        // Returns null until setName has been called.
        return this.name;
    }

    /**
     * 城市：名称和其下的区县列表
     */
    public static class CityBean {

        private String name;
        /**
         * District names of this city exactly as passed to setArea; null until set.
         */
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
