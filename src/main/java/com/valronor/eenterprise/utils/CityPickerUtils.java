/*
 * Loads provinces and their cities from a SQLite database, where names are stored as GBK-encoded
 * blobs, into static lists, and builds a two-level OptionsPickerView dialog over them. Each show
 * method reloads the data, rebuilds the picker and shows it; when a selection is made, province
 * and city are joined with commas into an address that goes to the caller's listener. The self
 * variant uses a custom layout with a detail address field, appends that text as a third part, and
 * only reports once the field is non-empty. All state is static, so the picker, the lists and the
 * last selection are shared across callers.
 */
package com.valronor.eenterprise.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.beans.Province;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CityPickerUtils {
    /**
     * Index i here and index i in cities describe the same province; the picker pairs the two
     * lists by position.
     */
    private static List<Province> provinces = new ArrayList<>();
    private static List<ArrayList<String>> cities = new ArrayList<>();
    /**
     * Rebuilt on each show call; the cancel and confirm handlers read this static field, so they
     * act on the most recently built picker.
     */
    private static OptionsPickerView cityPicker;
    private static SQLiteDatabase dataBase;
    private static String province;
    private static String city;
    private static String address;
    /**
     * Set when the custom layout is inflated in initSelfCityPicker and read when that picker
     * reports a selection.
     */
    private static EditText detailAddress;

    public interface SelectChangeListener {
        void onSelectChange(String address);
    }

    /**
     * 显示选择城市对话框
     */
    public static void showCityPicker(Context context, final SelectChangeListener selectChangeListener) {
        initCityPicker(context, selectChangeListener);
        cityPicker.show();
    }

    /**
     * 初始化城市选择对话框并设置监听
     */
    public static void initCityPicker(Context context, final SelectChangeListener selectChangeListener) {
        initData(context);
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes provinces, and options2 indexes the chosen province's city
                // list. A province without cities gives an empty city.
                CityPickerUtils.province = provinces.get(options1).getPickerViewText();
                CityPickerUtils.city = cities.get(options1).isEmpty() ? "" : cities.get(options1).get(options2);
                // For example, province "P" and city "C" give "P,C", while a province without
                // cities gives "P,".
                CityPickerUtils.address = CityPickerUtils.province + "," + CityPickerUtils.city;
                // The joined value also stays in the static fields until the next selection.
                selectChangeListener.onSelectChange(address);
            }
        });
        cityPicker = optionsPickerBuilder
                .isDialog(true)
                .build();
        cityPicker.setPicker(provinces, cities);
    }

    /**
     * 从数据库读取省份及其城市（名称为gbk编码）
     */
    private static void initData(Context context) {
        // Cleared first because the lists are static and refilled on every picker build; without
        // this each show would append all provinces again.
        provinces.clear();
        cities.clear();
        DBManager dbManager = new DBManager(context);
        dataBase = dbManager.getDataBase();
        Cursor cursor = dataBase.rawQuery("select * from province", null);
        // Advanced only after a province name decodes, so a province that fails GBK decoding is
        // skipped along with its cities and the two lists stay aligned.
        int provinceIndex = 0;
        while (cursor.moveToNext()) {
            String code = cursor.getString(cursor.getColumnIndex("code"));
            byte[] blobProvince = cursor.getBlob(cursor.getColumnIndex("name"));
            try {
                String name = new String(blobProvince, "gbk");
                Province province = new Province();
                province.setName(name.trim());
                provinces.add(provinceIndex, province);
                initCitiesFromProvince(provinceIndex, code);
                provinceIndex++;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }

    /**
     * 根据省份的code去查找城市
     */
    private static void initCitiesFromProvince(int provinceIndex, String code) {
        ArrayList<String> childCities = new ArrayList<>();
        // pcode links a city row to its province's code, which is bound as a query parameter.
        Cursor cursorCity = dataBase.rawQuery("select * from city where pcode=?", new String[]{code});
        while (cursorCity.moveToNext()) {
            byte[] blobCity = cursorCity.getBlob(cursorCity.getColumnIndex("name"));
            try {
                String cityString = new String(blobCity, "gbk");
                childCities.add(cityString.trim());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        cursorCity.close();
        // Added even when no city matched, so every province gets a list, possibly empty, at its
        // own index.
        cities.add(provinceIndex, childCities);
    }

    /**
     * 显示带详细地址输入的城市选择对话框
     */
    public static void showSelfCityPicker(Context context, final SelectChangeListener selectChangeListener) {
        initSelfCityPicker(context, selectChangeListener);
        cityPicker.show();
    }

    /**
     * 初始化带详细地址输入的城市选择对话框并设置监听
     */
    private static void initSelfCityPicker(final Context context, final SelectChangeListener selectChangeListener) {
        initData(context);
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                CityPickerUtils.province = provinces.get(options1).getPickerViewText();
                CityPickerUtils.city = cities.get(options1).isEmpty() ? "" : cities.get(options1).get(options2);
                // For example, province "P", city "C" and typed detail "D" give "P,C,D".
                CityPickerUtils.address = CityPickerUtils.province + "," + CityPickerUtils.city + "," + CityPickerUtils.detailAddress.getText().toString();
                selectChangeListener.onSelectChange(address);
            }
        });
        cityPicker = optionsPickerBuilder
                .setLayoutRes(R.layout.dialog_self_city_picker, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        detailAddress = (EditText) v.findViewById(R.id.editText);
                        Button buttonCancel = (Button) v.findViewById(R.id.button_cancel);
                        Button buttonConfirm = (Button) v.findViewById(R.id.button_confirm);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes the dialog without reporting any selection.
                                cityPicker.dismiss();
                            }
                        });
                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String s = detailAddress.getText().toString();
                                // An empty detail only shows a toast and keeps the dialog open, so
                                // no selection is reported.
                                if (TextUtils.isEmpty(s)) {
                                    Toast.makeText(context, "请输入详细地址", Toast.LENGTH_SHORT).show();
                                } else {
                                    // returnData hands the current wheel positions to the
                                    // OnOptionsSelectListener above, which builds the address; the
                                    // dialog is dismissed only after that.
                                    cityPicker.returnData();
                                    cityPicker.dismiss();
                                }
                            }
                        });
                    }
                })
                .isDialog(true)
                .build();
        cityPicker.setPicker(provinces, cities);
    }
}
