/*
 * Binds a list of Master entries to rows built from list_item_assign_master, showing each master's
 * name and phone. The row's assign button hands that row's Master object to the listener
 * registered through setButtonClickListener; with no listener set, taps do nothing. The list is
 * stored by reference, so a caller that changes it must notify the adapter itself.
 */
package com.valronor.eenterprise.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.beans.Master;

import java.util.List;

/**
 * 可指派师傅列表：姓名、电话和指派按钮
 */
public class AssignMasterAdapter extends RecyclerView.Adapter<AssignMasterAdapter.ViewHolder> {
    Context context;
    List<Master> data;
    ButtonClickListener buttonClickListener;

    public AssignMasterAdapter(Context context, List<Master> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_assign_master, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // master is final so the click handler captures this row's entry; rebinding a recycled
        // holder installs a new handler, so the button always reports the Master shown in that
        // row.
        final Master master = data.get(position);
        holder.name.setText(master.getName());
        holder.phone.setText(master.getPhone());
        holder.assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the button is tapped, so a listener set after
                // binding still receives clicks.
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(master);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, phone;
        Button assign;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.text_master_name);
            phone = (TextView) itemView.findViewById(R.id.text_master_phone);
            assign = (Button) itemView.findViewById(R.id.button_assign);
        }
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public interface ButtonClickListener {
        void onButtonClick(Master master);
    }
}
