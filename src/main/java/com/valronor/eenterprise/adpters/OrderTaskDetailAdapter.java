/*
 * Fills a list with one row per index from three parallel arrays passed in by the caller: an icon
 * resource, a label and a detail text. The icon array sets the row count, and each bind reads the
 * same index from all three arrays. The label and detail arrays therefore need at least as many
 * entries as the icon array, or binding throws ArrayIndexOutOfBoundsException.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valronor.eenterprise.R;

public class OrderTaskDetailAdapter extends RecyclerView.Adapter<OrderTaskDetailAdapter.ViewHolder> {

    private Context context;
    private int[] drawableId;
    private String[] titles;
    private String[] detail;

    public OrderTaskDetailAdapter(Context context, int[] drawableId, String[] titles, String[] detail) {
        this.context = context;
        this.drawableId = drawableId;
        this.titles = titles;
        this.detail = detail;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_recycler_view_task_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView keeps it out of the reuse pool
        // instead of handing it to another position.
        holder.setIsRecyclable(false);
        holder.imageView.setImageResource(drawableId[position]);
        holder.tip.setText(titles[position]);
        holder.detail.setText(detail[position]);
    }

    @Override
    public int getItemCount() {
        return drawableId.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tip, detail;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looks up the three child views once per holder, so each bind only sets their
            // content.
            imageView = (ImageView) itemView.findViewById(R.id.item_image_view_icon);
            tip = (TextView) itemView.findViewById(R.id.item_text_view_title);
            detail = (TextView) itemView.findViewById(R.id.item_text_view_detail);
        }
    }
}
