/*
 * Lists tasks from a List<Task> in rows showing brand, task name, address, install type and,
 * depending on the mode given at construction, the task status. The mode is ROB_ORDER or
 * RECEIVE_ORDER: in ROB_ORDER mode the status view is hidden, and in any other mode it shows the
 * task's status text. Clicks go through the optional ItemClickListener, which receives the Task of
 * the tapped row.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.beans.Task;

import java.util.List;

public class OrderTasksAdapter extends RecyclerView.Adapter<OrderTasksAdapter.ViewHolder> {
    /**
     * Mode values compared against type in onBindViewHolder; only ROB_ORDER is tested, so
     * RECEIVE_ORDER and any other number take the status-showing branch.
     */
    public static final int ROB_ORDER = 0;
    public static final int RECEIVE_ORDER = 1;
    Context context;
    List<Task> data;
    int type;

    /**
     * Null until setClickListener is called; rows bound while it is null get no click handler from
     * this adapter.
     */
    ItemClickListener clickListener;


    public OrderTasksAdapter(Context context, List<Task> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_tasks, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final so the anonymous click handler can capture it; the handler reports the
        // task bound here rather than looking up a position at click time.
        final Task task = data.get(position);
        holder.brand.setText(task.getBrand());
        holder.taskName.setText(task.getTask());
        holder.address.setText(task.getAddress());
        holder.type.setText(task.getTaskInstallType());
        if (type == ROB_ORDER)
            holder.status.setVisibility(View.GONE);
        else
            holder.status.setText(task.getTaskStatus());

        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(task);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView brand, taskName, address, type, status;

        public ViewHolder(View itemView) {
            super(itemView);
            brand = (TextView) itemView.findViewById(R.id.item_text_brand);
            taskName = (TextView) itemView.findViewById(R.id.item_text_task);
            address = (TextView) itemView.findViewById(R.id.item_text_address);
            type = (TextView) itemView.findViewById(R.id.item_text_type);
            status = (TextView) itemView.findViewById(R.id.text_task_status);
        }
    }

    /**
     * The listener is only attached in onBindViewHolder, so call this before rows are bound; rows
     * already on screen pick it up only when they are next bound.
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(Task task);
    }

}
