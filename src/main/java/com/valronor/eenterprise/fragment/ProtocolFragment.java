/*
 * Shows a full-screen consent dialog with a scrolling list of text lines and reports each user
 * choice as a Message code to a Handler owned by the caller. show() adds the fragment and stores
 * the context, handler and lines that the view callbacks later read, so it must be the way the
 * dialog is opened. The confirm button stores "protocolstate" = "1" and sends code 1. The exit
 * button sends 0, and the agreement and privacy links send 2 and 3. The caller's handler decides
 * what each code does; the back key dismisses the dialog without sending any code.
 */
package com.valronor.eenterprise.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.adpters.SingleUpdateAdapter;
import com.valronor.eenterprise.utils.ActivityUtils;

import java.util.List;

/**
 * 协议提示弹框
 */
public class ProtocolFragment extends DialogFragment {

    /**
     * Set only in show(); a null here means the fragment was rebuilt by the system, not opened
     * through show().
     */
    Context context;

    /**
     * Receives codes 0 to 3 from the buttons; it is never null-checked, so every click assumes
     * show() supplied it.
     */
    private Handler handler;

    RecyclerView rv_content;

    SingleUpdateAdapter adapter;

    private SharedPreferences sharedPreferences;

    private List<String> contentList;

    private MainApplication application;

    private TextView tv_privacy;
    private TextView tv_agreement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 旋转或进程恢复时重建的弹框没有经过 show()：关掉它，页面会重新弹出一个
        if (context == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // Dialog key listeners run before the dialog's own key handling: back dismisses without
        // sending a code and is consumed, menu is swallowed, other keys pass on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        // attachToRoot is false, so the layout is returned unattached for the fragment to place in
        // the dialog.
        return inflater.inflate(R.layout.dialog_protocol, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists; the transparent background and full-screen size let the
        // layout draw its own centred box.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_content = view.findViewById(R.id.rv_content);
        tv_privacy = view.findViewById(R.id.tv_privacy);
        tv_agreement = view.findViewById(R.id.tv_agreement);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        application = (MainApplication) context.getApplicationContext();
        rv_content.setLayoutManager(manager);
        adapter = new SingleUpdateAdapter();
        // The caller's list is handed to the adapter as passed.
        adapter.setData(contentList);
        rv_content.setAdapter(adapter);
        sharedPreferences = ActivityUtils.getSharedPreferences(getActivity());

        setCancelable(true);

        view.findViewById(R.id.bt_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit() writes synchronously, so "1" is stored before code 1 reaches
                        // the handler and can be read there.
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("protocolstate", "1");
                        edit.commit();
                        // Dismisses first and then queues the message, so the handler runs after
                        // the close is requested.
                        dismissAllowingStateLoss();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                });
        view.findViewById(R.id.bt_exit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        handler.sendMessage(message);

                    }
                });
        // The two links leave the dialog open; the handler can show the document and the user
        // returns to the same dialog.
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = handler.obtainMessage();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = handler.obtainMessage();
                message.what = 3;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * An overload, not DialogFragment's own show(): getTag() is still null for a fragment not yet
     * added, so it is added without a tag. The commit only schedules the transaction, so the
     * fields set after it are in place before onCreateView runs, and commitAllowingStateLoss lets
     * it go through even after the activity saved its state.
     */
    public void show(FragmentManager manager, Context context, Handler handler, List<String> contentList) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, getTag());
        ft.commitAllowingStateLoss();
        this.context = context;
        this.handler = handler;
        this.contentList = contentList;
    }


}
