/*
 * Reuses BrandAdapter's binding with the item_brand_detail layout; only the layout differs, so
 * title, count, icon and taps behave as that layout's views allow.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.model.KeyValue;

import java.util.List;

/**
 * 品牌详情：每行一种施工状态，显示按 color 着色的标题（value）和数量（num），点击交给监听器。
 */
public class BrandDetailAdapter extends BrandAdapter {

    public BrandDetailAdapter(Context context, List<KeyValue> data) {
        super(context, data, R.layout.item_brand_detail);
    }
}
