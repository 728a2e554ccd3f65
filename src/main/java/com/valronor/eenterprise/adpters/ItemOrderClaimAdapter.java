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
 * 工单要求的一行：图标、标题（key）和按 color 着色的内容（value）。
 */
public class ItemOrderClaimAdapter extends RecyclerView.Adapter<ItemOrderClaimAdapter.ViewHolder> {
    Context context;
    List<KeyValue> data;

    public ItemOrderClaimAdapter(Context context, List<KeyValue> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<KeyValue> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_order_claim, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeyValue keyValue = data.get(position);
        holder.tvKey.setText(keyValue.getKey());
        holder.tvValue.setText(keyValue.getValue());
        //设置内容颜色，没有颜色时用默认颜色
        if (keyValue.getColor().length() > 0) {
            holder.tvValue.setTextColor(Color.parseColor(keyValue.getColor()));
        } else {
            holder.tvValue.setTextColor(Color.DKGRAY);
        }
        //设置图标，没有图标时不显示
        if (keyValue.getIcon().length() > 0) {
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
