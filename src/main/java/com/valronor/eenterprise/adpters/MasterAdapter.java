/*
 * OrderAdapter with a different button label; layout, binding and click handling are inherited
 * unchanged.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;

import com.valronor.eenterprise.model.Order;

import java.util.List;

/**
 * 可指派的师傅列表：每位师傅一行（Order，masterid为师傅ID），与工单列表相同，按钮为【指派该师傅】。
 */
public class MasterAdapter extends OrderAdapter {

    public MasterAdapter(Context context, List<Order> data) {
        super(context, data, "指派该师傅");
    }
}
