/*
 * Binds a list of strings into item_pay rows, one string per row in tv_content, with no click
 * handling. The list is held by reference: setData swaps in a new one and refreshes all rows,
 * while direct changes to the current list show only after the caller notifies the adapter.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.R;

import java.util.List;

/**
 * 支付页的明细列表（接口返回的datelist），每行一条文字。
 */
public class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {
    Context context;
    List<String> data;

    public PayAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_pay, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty list shows no rows, since getItemCount returns its size.
        holder.tvContent.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }
}
