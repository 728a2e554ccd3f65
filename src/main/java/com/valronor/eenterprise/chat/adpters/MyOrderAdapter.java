/*
 * Lists Task items as rows showing address, brand, task and shop name, each with a button that
 * picks that task. Picking packs the task's detail URL, name, brand, shop name and address into a
 * result Intent, sets it as RESULT_OK on the host and finishes it, so the context passed in must
 * be the Activity that was started for a result.
 */
package com.valronor.eenterprise.chat.adpters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.beans.Task;

import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {
    Context context;
    List<Task> data;

    public MyOrderAdapter(Context context, List<Task> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_myorder_activity,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener below keeps the task of this row; rebinding a recycled
        // holder replaces the listener with one for the new task.
        final Task task = data.get(position);
        holder.address.setText(task.getAddress());
        holder.brand.setText(task.getBrand());
        holder.task.setText(task.getTask());
        holder.shopName.setText(task.getShopName());
        //将选中的任务作为结果返回给调用方并关闭页面
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to be built with an Activity, not an application
                // context.
                Activity activity = (Activity) context;
                Intent intent = new Intent();
                // The keys "url", "taskName", "brand", "shopName" and "address" are the names the
                // receiving side must use to read these values.
                intent.putExtra("url",task.getDetailUrl());
                intent.putExtra("taskName",task.getTask());
                intent.putExtra("brand",task.getBrand());
                intent.putExtra("shopName",task.getShopName());
                intent.putExtra("address",task.getAddress());
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView address,task,brand,shopName;
        Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.item_text_view_address);
            task = (TextView) itemView.findViewById(R.id.item_text_view_task);
            brand = (TextView) itemView.findViewById(R.id.item_text_view_brand);
            shopName = (TextView) itemView.findViewById(R.id.item_text_view_shop_name);
            button = (Button) itemView.findViewById(R.id.button_send);
        }
    }
}
