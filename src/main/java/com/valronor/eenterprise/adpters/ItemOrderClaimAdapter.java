/*
 * ItemOrderAdapter with the item_order_claim layout; the base shows each row's key only if that
 * layout has a tv_key view.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.model.KeyValue;

import java.util.List;

/**
 * 工单要求的一行：图标、标题（key）和按 color 着色的内容（value）。
 */
public class ItemOrderClaimAdapter extends ItemOrderAdapter {

    public ItemOrderClaimAdapter(Context context, List<KeyValue> data) {
        super(context, data, R.layout.item_order_claim);
    }
}
