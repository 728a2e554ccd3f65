/*
 * Shows a list of Statistic entries as rows of name and count. Rows whose name matches either of
 * two fixed strings get a grey background, and all other rows get a transparent one. A tap on a
 * row is passed to the optional ItemClickListener with that row's Statistic.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.beans.Statistic;

import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.ViewHolder> {

    Context context;
    List<Statistic> data;

    ItemClickListener clickListener;

    public StatisticsAdapter(Context context, List<Statistic> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public StatisticsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_statistic_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatisticsAdapter.ViewHolder holder, int position) {
        final Statistic statistic = data.get(position);
        holder.title.setText(statistic.getName());
        holder.num.setText(statistic.getCount());
        // equals is called on the literal, so a null name fails the test instead of throwing.
        if ("全部任务".equals(statistic.getName()) || "我的安装金额".equals(statistic.getName())) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.littleGrey));
        } else {
            // This branch is needed because holders are reused: without it, a holder that once
            // showed a grey entry would keep the grey background for a different statistic.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The listener is attached only if one was set before binding, so setClickListener has to
        // come before the list is filled for every row to respond.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(statistic);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, num;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text_name);
            num = (TextView) itemView.findViewById(R.id.text_num);

        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(Statistic statistic);
    }
}
