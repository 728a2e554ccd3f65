/*
 * Shows rows of text in one of two ways chosen by displayType. Types 0, 1 and 4 take each row from
 * the string list, and type 2 takes title and content from the ItemSingle list. The setData
 * overloads set the lists and type but do not notify, so the caller must call notifyDataSetChanged
 * after them. Item clicks go to this adapter's own onClick, which does nothing.
 */
package com.valronor.eenterprise.adpters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.beans.ItemSingle;

import java.util.List;

public class SingleUpdateAdapter extends RecyclerView.Adapter<SingleUpdateAdapter.SingleUpdateViewHolder> implements View.OnClickListener {
    private List<String> mData;
    private List<ItemSingle> itemSingleList;
    //显示的样式：0、1、4只显示内容；2显示标题和内容
    private int displayType = 0;
    private int layoutID = R.layout.item_single_update;

    public void setData(List<String> list) {
        this.mData = list;
    }

    public void setData(List<String> list, int displayType) {
        this.mData = list;
        this.displayType = displayType;
    }

    /**
     * Only this overload fills itemSingleList, which type 2 reads; the list1 strings are stored as
     * well.
     */
    public void setData(List<ItemSingle> list, int displayType, List<String> list1) {
        this.itemSingleList = list;
        this.displayType = displayType;
        this.mData = list1;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SingleUpdateViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        layoutID = R.layout.item_single_update;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutID, parent, false);
        view.setOnClickListener(this);
        SingleUpdateViewHolder viewHolder = new SingleUpdateViewHolder(view);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(SingleUpdateViewHolder holder, final int position) {
        // The position is kept as the row view's tag.
        holder.itemView.setTag(position);
        if (displayType == 0 || displayType == 1 || displayType == 4) {
            holder.tv_content.setText(mData.get(position));
        } else {
            holder.tv_content.setText(itemSingleList.get(position).getContent());
            holder.tv_title.setText(itemSingleList.get(position).getTitle());
        }
    }

    public class SingleUpdateViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_content;
        public TextView tv_title;

        public SingleUpdateViewHolder(View v) {
            super(v);
            tv_content = v.findViewById(R.id.tv_content);
            // tv_title is found only for holders created while displayType is 2 and stays null
            // otherwise; onBindViewHolder reads it only in its type-2 branch.
            if (displayType == 2) {
                tv_title = v.findViewById(R.id.tv_title);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: type 2 with a null itemSingleList gives 0, and type 4 with three strings gives
        // 3.
        int count = 0;
        if (displayType == 0 || displayType == 1 || displayType == 4) {
            if (mData != null) {
                count = mData.size();
            }
        } else if (displayType == 2) {
            if (itemSingleList != null) {
                count = itemSingleList.size();
            }
        }
        return count;

    }

    @Override
    public void onClick(View view) {
    }

}
