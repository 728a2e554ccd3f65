/*
 * Lists Notice items in item_notice rows with title, profile text and date. setData swaps the
 * whole list and refreshes every row; there is no partial update. Each row's click handler is
 * rebuilt on every bind, capturing the Notice and position of that bind, so recycled rows report
 * their current notice.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.model.Notice;

import java.util.List;

/**
 * 公告列表：每行显示标题、简介和日期，点击时把该公告的url和位置交给监听器。
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    Context context;
    List<Notice> data;
    private ItemClickListener clickListener;

    public NoticeAdapter(Context context, List<Notice> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<Notice> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // notice is final so the handler reads this row's url when the row is tapped, not when it
        // is bound.
        final Notice notice = data.get(position);
        holder.tvTitle.setText(notice.getTitle());
        holder.tvProfile.setText(notice.getProfile());
        holder.tvDate.setText(notice.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // position is the bind-time index; it stays valid until the list changes, and
                    // setData's full refresh rebinds and updates it.
                    clickListener.onItemClick(notice.getUrl(), position);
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
        TextView tvProfile;
        TextView tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvProfile = itemView.findViewById(R.id.tv_profile);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }

    public interface ItemClickListener {
        /**
         * item receives the notice's url, not its title.
         */
        void onItemClick(String item, int position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
