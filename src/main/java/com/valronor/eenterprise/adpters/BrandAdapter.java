/*
 * Renders KeyValue lists for brand screens. The inflated layout is fixed per adapter by layoutId,
 * item_brand unless a subclass passes its own through the protected constructor, and the
 * ViewHolder copes with layouts lacking views because findViewById then yields null. setData swaps
 * in a new list and redraws every row. Taps report the position captured at bind time to the
 * listener set through setOnItemClickListener.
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
import com.bumptech.glide.request.RequestOptions;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.model.KeyValue;

import java.util.List;

/**
 * 品牌列表：每行显示品牌图标和按 color 着色的品牌名（value），点击交给监听器；布局有 tv_num 时
 * 显示同色的数量（num），没有 iv_icon 时不加载图标。
 */
public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.ViewHolder> {
    Context context;
    List<KeyValue> data;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Read in onCreateViewHolder and only set by the constructor, so every row of one adapter uses
     * the same layout.
     */
    private int layoutId = R.layout.item_brand;

    public BrandAdapter(Context context, List<KeyValue> data) {
        this.context = context;
        this.data = data;
    }

    protected BrandAdapter(Context context, List<KeyValue> data, int layoutId) {
        this(context, data);
        this.layoutId = layoutId;
    }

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
    public void onBindViewHolder(ViewHolder holder, final int position) {
        KeyValue keyValue = data.get(position);
        // An empty color gives dark grey; a non-empty value must be a format Color.parseColor
        // accepts, such as "#FF5722", or it throws IllegalArgumentException. The same colour is
        // used for the title and the count.
        int color = keyValue.getColor().length() > 0 ? Color.parseColor(keyValue.getColor()) : Color.DKGRAY;
        holder.tvTitle.setText(keyValue.getValue());
        holder.tvTitle.setTextColor(color);
        if (holder.tvNum != null) {
            holder.tvNum.setText(keyValue.getNum());
            holder.tvNum.setTextColor(color);
        }
        if (holder.ivIcon != null) {
            //设置加载中和加载失败时显示的占位图
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.order_occupy)
                    .error(R.drawable.order_occupy);
            // Glide cancels any earlier load into the same ImageView, so a recycled row does not
            // end up with the previous brand's icon.
            Glide.with(context).load(keyValue.getIcon()).apply(requestOptions).into(holder.ivIcon);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // position is the one captured at bind time; setData's full redraw rebinds
                    // every row, so it matches the current list again.
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
