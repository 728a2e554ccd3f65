/*
 * Shows one TaskDetail as a fixed list of labelled rows. The row count and each row's icon and
 * label come from the static arrays TaskDetail.iconId and TaskDetail.tip, while the value comes
 * from taskDetail.getMethod(position). All three therefore have to stay in the same index order.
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
import com.valronor.eenterprise.beans.TaskDetail;

public class TaskDetailAdapter extends RecyclerView.Adapter<TaskDetailAdapter.ViewHolder> {

    private Context context;
    private TaskDetail taskDetail;

    public TaskDetailAdapter(TaskDetail taskDetail, Context context) {
        this.taskDetail = taskDetail;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_recycler_view_task_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are kept out of RecyclerView's reuse pool, so each position keeps its own view.
        holder.setIsRecyclable(false);
        holder.imageView.setImageResource(TaskDetail.iconId[position]);
        holder.tip.setText(TaskDetail.tip[position]);
        holder.detail.setText(taskDetail.getMethod(position));
    }

    @Override
    public int getItemCount() {
        // Uses the label array's length, 14 entries, which matches iconId and the positions 0 to
        // 13 handled by getMethod. Adding a row means extending all three together.
        return TaskDetail.tip.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tip, detail;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_image_view_icon);
            tip = (TextView) itemView.findViewById(R.id.item_text_view_title);
            detail = (TextView) itemView.findViewById(R.id.item_text_view_detail);
        }
    }
}
