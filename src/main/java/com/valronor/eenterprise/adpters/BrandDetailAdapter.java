package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.model.KeyValue;

import java.util.List;

/**
 * 品牌详情：每行一种施工状态，显示按 color 着色的标题（value）和数量（num），点击交给监听器。
 */
public class BrandDetailAdapter extends RecyclerView.Adapter<BrandDetailAdapter.ViewHolder> {
    Context context;
    List<KeyValue> data;
    private OnItemClickListener mOnItemClickListener;

    public BrandDetailAdapter(Context context, List<KeyValue> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<KeyValue> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_brand_detail, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        KeyValue keyValue = data.get(position);
        holder.tvTitle.setText(keyValue.getValue());
        holder.tvNum.setText(keyValue.getNum());
        if (keyValue.getColor().length() > 0) {
            holder.tvTitle.setTextColor(Color.parseColor(keyValue.getColor()));
            holder.tvNum.setTextColor(Color.parseColor(keyValue.getColor()));
        } else {
            holder.tvTitle.setTextColor(Color.DKGRAY);
            holder.tvNum.setTextColor(Color.DKGRAY);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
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
        TextView tvTitle;
        TextView tvNum;

        public ViewHolder(View itemView) {
            super(itemView);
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
