/*
 * Adapts one list of RecyclerBean items to one of four row kinds fixed by the constructor's type:
 * 1 is chat message summaries, 2 is contacts, 3 is groups and 4 is contacts with a check box.
 * onCreateViewHolder picks the layout from that type, and for contacts also from each item's view
 * type. onBindViewHolder casts every item to the bean class that type expects, so the list's
 * contents must match it. One ViewHolder class serves all kinds, and an optional click listener
 * receives the position and item of a tapped row.
 */
package com.valronor.eenterprise.chat.adpters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.chat.beans.ChatMessage;
import com.valronor.eenterprise.chat.beans.Contacts;
import com.valronor.eenterprise.chat.beans.Group;
import com.valronor.eenterprise.chat.beans.RecyclerBean;

import java.util.List;

public class IMListRecyclerAdapter extends RecyclerView.Adapter<IMListRecyclerAdapter.ViewHolder> {

    /**
     * The same list object the caller passed in; it is not copied.
     */
    List<RecyclerBean> data;
    Context context;
    /**
     * Row kind for the whole adapter, from 1 to 4; it decides both the layout and which bean class
     * each item is cast to.
     */
    int type;
    /**
     * Null until setonItemClickListener is called; rows bound while it is null get no click
     * handler.
     */
    ListClickListener clickListener;

    public IMListRecyclerAdapter(List<RecyclerBean> data, Context context, int type) {
        this.data = data;
        this.context = context;
        this.type = type;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        switch (type) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_message, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_contacts, parent, false);
                // viewType comes from getItemViewType, which is the item's own getViewType; 1
                // swaps in the alternate contact layout, and any other value keeps
                // list_item_contacts.
                if (viewType == 1) {
                    view = LayoutInflater.from(context).inflate(R.layout.list_item_contacts1, parent, false);
                }
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_group, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_contacts_creat_group, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final RecyclerBean recyclerBean = data.get(position);
        switch (type) {
            case 1:
                ChatMessage chatMessage = (ChatMessage) recyclerBean;
                String imagePath = chatMessage.getImagePath();
                holder.name.setText(chatMessage.getName());
                holder.summary.setText(chatMessage.getLastMessage());
                holder.time.setText(chatMessage.getLastSendTime());
                if (!TextUtils.isEmpty(imagePath)) {
                    Glide.with(context).load(imagePath).into(holder.icon);
                }
                break;
            case 2:
                final Contacts contacts = (Contacts) recyclerBean;
                holder.friendName.setText(contacts.getName());
                String type = contacts.getType();
                // The contact's type code picks the avatar: "1", "2" and "3" each have a drawable,
                // and any other value leaves the image view as it was.
                if ("1".equals(type)) {
                    holder.friendIcon.setImageResource(R.drawable.im_chat_user_master);
                } else if ("2".equals(type)) {
                    holder.friendIcon.setImageResource(R.drawable.im_chat_user_enterprise);
                } else if ("3".equals(type)) {
                    holder.friendIcon.setImageResource(R.drawable.im_chat_user_excutor);
                }
                break;
            case 3:
                Group group = (Group) recyclerBean;
                holder.groupName.setText(group.getName());
                break;

            case 4:
                final Contacts contacts1 = (Contacts) recyclerBean;
                holder.friendName.setText(contacts1.getName());
                // The listener is replaced before setChecked so that, when a recycled holder is
                // rebound, the check change writes into this contact rather than into the one the
                // holder showed before.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        contacts1.setChecked(isChecked);
                    }
                });
                holder.checkBox.setChecked(contacts1.isChecked());
        }

        // position is captured at bind time, so a click reports the index the row had when it was
        // last bound.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position, recyclerBean);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only affects the layout when type is 2; for other types the value reaches
        // onCreateViewHolder but is ignored.
        return data.get(position).getViewType();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView summary;
        TextView time;
        ImageView friendIcon;
        TextView friendName;
        CheckBox checkBox;
        ImageView groupIcon;
        TextView groupName;

        /**
         * findViewById returns null for ids the inflated layout lacks, so each holder has only the
         * fields for its own row kind filled in.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
            name = (TextView) itemView.findViewById(R.id.text_name);
            summary = (TextView) itemView.findViewById(R.id.text_summary);
            time = (TextView) itemView.findViewById(R.id.text_time);
            friendIcon = (ImageView) itemView.findViewById(R.id.image_friend);
            friendName = (TextView) itemView.findViewById(R.id.text_friend);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            groupIcon = (ImageView) itemView.findViewById(R.id.image_group);
            groupName = (TextView) itemView.findViewById(R.id.text_group);
        }
    }

    public void setonItemClickListener(ListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ListClickListener {
        void onItemClick(int position, RecyclerBean bean);
    }

    /**
     * Returns the adapter's own list, so in type 4 a caller can scan its Contacts for isChecked to
     * find the selected ones.
     */
    public List<RecyclerBean> getData() {
        return data;
    }

}
