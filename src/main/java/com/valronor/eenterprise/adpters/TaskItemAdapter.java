/*
 * Lists published tasks from a List<TaskItem>, showing name, address, brand, install type and a
 * sentence built around the count from getNum(). Tapping a row opens
 * HistoryPublishedAssignActivity and passes that row's task fields to it as intent extras.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.publishtask.HistoryPublishedAssignActivity;
import com.valronor.eenterprise.beans.TaskItem;

import java.util.List;

public class TaskItemAdapter extends RecyclerView.Adapter<TaskItemAdapter.ViewHolder> {
    Context context;
    List<TaskItem> data;

    public TaskItemAdapter(Context context, List<TaskItem> data) {
        this.context = context;
        this.data = data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textAddress, textName, textBrand, textType, textState, textNum;

        public ViewHolder(View itemView) {
            super(itemView);
            textAddress = (TextView) itemView.findViewById(R.id.text_address);
            textName = (TextView) itemView.findViewById(R.id.text_task_name);
            textBrand = (TextView) itemView.findViewById(R.id.text_brand_name);
            textType = (TextView) itemView.findViewById(R.id.text_install_type);
            textState = (TextView) itemView.findViewById(R.id.text_state);
            textNum = (TextView) itemView.findViewById(R.id.text_num);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_history_task_publish, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TaskItem taskItem = data.get(position);
        holder.textName.setText(taskItem.getTaskName());
        holder.textAddress.setText(taskItem.getAddress());
        holder.textBrand.setText(taskItem.getBrandName());
        holder.textType.setText(taskItem.getTaskType());
        // The count is joined into fixed text by string concatenation; a count of 3 gives
        // "有3位师傅抢单".
        holder.textNum.setText("有" + taskItem.getNum() + "位师傅抢单");

        // A new listener is set on every bind and replaces the one from the holder's previous row,
        // so a reused holder opens the task it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HistoryPublishedAssignActivity.class);
                // The extra keys are plain strings, so whatever reads this intent has to use
                // exactly "name", "type", "brand", "address", "id" and "orderno".
                intent.putExtra("name", taskItem.getTaskName());
                intent.putExtra("type", taskItem.getTaskType());
                intent.putExtra("brand", taskItem.getBrandName());
                intent.putExtra("address", taskItem.getAddress());
                intent.putExtra("id", taskItem.getId());
                intent.putExtra("orderno", taskItem.getOrderNo());

                // Starts the activity from the Context given at construction.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
