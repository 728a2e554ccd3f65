/*
 * Binds the KeyValue fields of one order into rows of a layout fixed per adapter, item_order_value
 * by default, with subclasses choosing another layout through the protected constructor.
 * OrderAdapter creates one of these for each order row to list its resultarr. The key is shown
 * only when the layout has tv_key, while every layout used must have tv_value and iv_icon, which
 * are used without null checks.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.model.KeyValue;

import java.util.List;

/**
 * 工单的一行信息：图标（icon）加上按 color 着色的内容（value）；布局有 tv_key 时也显示标题（key）。
 */
public class ItemOrderAdapter extends RecyclerView.Adapter<ItemOrderAdapter.ViewHolder> {
    Context context;
    List<KeyValue> data;
    private int layoutId = R.layout.item_order_value;

    public ItemOrderAdapter(Context context, List<KeyValue> data) {
        this.context = context;
        this.data = data;
    }

    protected ItemOrderAdapter(Context context, List<KeyValue> data, int layoutId) {
        this(context, data);
        this.layoutId = layoutId;
    }

    /**
     * Replaces the list and redraws all rows; there is no per-item change notification.
     */
    public void setData(List<KeyValue> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeyValue keyValue = data.get(position);
        if (holder.tvKey != null) {
            holder.tvKey.setText(keyValue.getKey());
        }
        holder.tvValue.setText(keyValue.getValue());
        //设置文字颜色，没有颜色时用默认颜色
        if (keyValue.getColor().length() > 0) {
            holder.tvValue.setTextColor(Color.parseColor(keyValue.getColor()));
        } else {
            holder.tvValue.setTextColor(Color.DKGRAY);
        }
        //设置图标，没有图标时不显示
        if (keyValue.getIcon().length() > 0) {
            // Visibility is set in both branches because holders are recycled: a row without an
            // icon must hide an ImageView that an earlier row made visible.
            holder.ivIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(keyValue.getIcon()).into(holder.ivIcon);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvKey;
        TextView tvValue;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvKey = itemView.findViewById(R.id.tv_key);
            tvValue = itemView.findViewById(R.id.tv_value);
        }
    }
}
