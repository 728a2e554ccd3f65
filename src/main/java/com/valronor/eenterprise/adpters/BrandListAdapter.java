/*
 * Shows plain brand-name strings in item_brand_list rows and, on a tap, passes the tapped name
 * rather than its position to the listener set through setClickListener. There is no setData, so
 * the list given to the constructor is the one shown, and a caller that changes it must notify the
 * adapter.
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
 * 品牌名称列表：每行一个品牌名，点击时把品牌名交给监听器。
 */
public class BrandListAdapter extends RecyclerView.Adapter<BrandListAdapter.ViewHolder> {
    Context context;
    List<String> data;
    private ItemClickListener clickListener;

    public BrandListAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_brand_list, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // brandName is final so the click handler captures this row's name; rebinding a recycled
        // holder installs a new handler with the new name.
        final String brandName = data.get(position);
        holder.tvBrand.setText(brandName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (clickListener != null) {
                    clickListener.onItemClick(brandName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBrand;

        public ViewHolder(View itemView) {
            super(itemView);
            tvBrand = itemView.findViewById(R.id.tv_brand);
        }
    }

    public interface ItemClickListener {
        void onItemClick(String brandName);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
