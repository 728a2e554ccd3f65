/*
 * A DialogFragment with a message and two buttons that reports the user's choice to the caller's
 * Handler: what=1 for the positive button and 0 for the negative one. show() commits the fragment
 * and stores the handler and texts in fields, and onViewCreated reads them later to fill the
 * views. Each button dismisses the dialog before sending its message, and the message is handled
 * later on the Handler's looper.
 */
package com.valronor.eenterprise.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valronor.eenterprise.R;

/**
 * 双按钮对话框：一条提示信息，一个确定按钮和一个取消按钮。
 * 点击确定向handler发送what=1，点击取消发送what=0，然后关闭对话框。
 */
public class TwoButtonDialog extends DialogFragment {

    private Handler handler;

    private String message;
    private String positive;
    private String negative;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain tv_message, bt_positive and bt_negative, which onViewCreated
        // looks up by id.
        return inflater.inflate(R.layout.dialog_two_button, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv_message = view.findViewById(R.id.tv_message);
        Button bt_positive = view.findViewById(R.id.bt_positive);
        Button bt_negative = view.findViewById(R.id.bt_negative);
        // message、positive、negative由show()传入
        tv_message.setText(message);
        bt_positive.setText(positive);
        bt_negative.setText(negative);

        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still dismisses after the activity's state has been
                // saved, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                // obtainMessage takes a message from the pool with this handler as its target;
                // sendMessage puts it on the queue.
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        bt_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                Message message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 显示对话框；事务异步执行，所以这些字段在视图创建之前已经设置好。
     */
    public void show(FragmentManager manager, Context context, Handler handler, String message, String positive, String negative) {
        FragmentTransaction ft = manager.beginTransaction();
        // The fragment is not added yet, so getTag() returns null here and it is added with no
        // tag.
        ft.add(this, getTag());
        // Does not throw if the activity's state has already been saved; the transaction runs
        // later on the main looper.
        ft.commitAllowingStateLoss();
        this.handler = handler;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
    }
}
