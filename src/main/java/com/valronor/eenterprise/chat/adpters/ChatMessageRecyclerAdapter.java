/*
 * Renders chat messages in a RecyclerView, using each message's two-digit layout type as the view
 * type. The tens digit picks the left or right bubble layout, and the ones digit picks which
 * content view is visible. Holders are made per view type, so visibility is fixed at creation and
 * binding only fills the text, image or task-card fields.
 */
package com.valronor.eenterprise.chat.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.chat.beans.ChatMessage;

import java.util.List;

/**
 * 群聊消息列表：布局类型11/12/13为他人的文字、图片、任务卡片，21/22/23为自己的
 */
public class ChatMessageRecyclerAdapter extends RecyclerView.Adapter<ChatMessageRecyclerAdapter.ViewHolder> {
    Context context;
    List<ChatMessage> data;

    public ChatMessageRecyclerAdapter(Context context, List<ChatMessage> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Throws NumberFormatException if layoutType is null or not an integer; for "22" it
        // returns 22.
        return Integer.parseInt(data.get(position).getLayoutType());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //十位：1他人（居左），2自己（居右）
        int layout = viewType / 10 == 2 ? R.layout.list_item_chat_right : R.layout.list_item_chat_left;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        //个位：1文字，2图片，3任务卡片
        ViewHolder holder = new ViewHolder(view);
        // Example: viewType 13 gives 13 / 10 = 1, the left layout, and 13 % 10 = 3, so only the
        // task card stays visible.
        holder.content.setVisibility(viewType % 10 == 1 ? View.VISIBLE : View.GONE);
        holder.image.setVisibility(viewType % 10 == 2 ? View.VISIBLE : View.GONE);
        holder.task.setVisibility(viewType % 10 == 3 ? View.VISIBLE : View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatMessage message = data.get(position);
        holder.name.setText(message.getName());
        // Set on every bind because a recycled holder keeps the previous message's state
        // visibility.
        holder.state.setVisibility(message.isSending() ? View.VISIBLE : View.GONE);
        // Ones digits other than 1, 2 or 3 bind only the name and state.
        switch (getItemViewType(position) % 10) {
            case 1:
                holder.content.setText(message.getMessageContent());
                break;
            case 2:
                Glide.with(context).load(message.getImagePath()).into(holder.image);
                break;
            case 3:
                //任务卡片内容：任务名,品牌,店名,地址,详情地址
                String[] fields = message.getMessageContent().split(",", -1);
                holder.taskName.setText(fields[0]);
                holder.taskBrand.setText(fields[1]);
                holder.taskShop.setText(fields[2]);
                holder.taskAddress.setText(fields[3]);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, state, content, taskName, taskBrand, taskShop, taskAddress;
        ImageView image;
        LinearLayout task;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_name);
            state = itemView.findViewById(R.id.text_state);
            content = itemView.findViewById(R.id.text_content);
            image = itemView.findViewById(R.id.image_content);
            task = itemView.findViewById(R.id.layout_task);
            taskName = itemView.findViewById(R.id.text_task_name);
            taskBrand = itemView.findViewById(R.id.text_task_brand);
            taskShop = itemView.findViewById(R.id.text_task_shop);
            taskAddress = itemView.findViewById(R.id.text_task_address);
        }
    }
}
