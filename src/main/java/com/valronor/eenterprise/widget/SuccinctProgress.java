/*
 * Shows progress dialogs for uploads in two forms. Each instance owns a styled ProgressDialog with
 * an inflated layout whose message, percentage and bar views are public fields.
 * showSuccinctProgress must run before UpdateProgress or UpdateHint, because those fields are set
 * only there. The static methods manage one shared system ProgressDialog, and both dismiss methods
 * act only while their dialog is showing.
 */
package com.valronor.eenterprise.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valronor.eenterprise.R;

/**
 * 上传资料对话框视图
 */
public class SuccinctProgress {
    public TextView progress_message;
    public TextView progress_value;
    public ProgressBar upload_progress;
    private ProgressDialog pd;
    /**
     * One static dialog is shared by all callers. Each SystemProgressDialog call closes and replaces
     * it, so SystemDismiss closes the only one left.
     */
    private static ProgressDialog dialog;

    public void showSuccinctProgress(Context context, boolean cancelableOnTouchOutside, boolean cancelable) {
        // Each call creates a new dialog and replaces pd without dismissing an earlier one.
        pd = new ProgressDialog(context, R.style.succinctProgressDialog);
        pd.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        pd.setCancelable(cancelable);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        //对话框中的视图
        View view = LayoutInflater.from(context).inflate(R.layout.succinct_progress_content, null);
        progress_message = (TextView) view.findViewById(R.id.progress_message);
        progress_value = (TextView) view.findViewById(R.id.progress_value);
        upload_progress = (ProgressBar) view.findViewById(R.id.upload_progress);


        pd.show();
        // The custom view replaces the dialog content after show has built the window.
        pd.setContentView(view, params);
    }

    /**
     * 更新值
     */
    public void UpdateProgress(int value) {
        upload_progress.setProgress(value);
        // A value of 42 shows "42%"; the value is not clamped here.
        progress_value.setText(value + "%");
    }

    /**
     * 更新提示
     */
    public void UpdateHint(String content) {

        progress_message.setText(content);
    }


    public static void SystemProgressDialog(Context context, String content) {
        // The previous shared dialog is closed before the field is overwritten, so it is not left
        // open without a reference.
        SystemDismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(content);
        // The back key can close this one.
        dialog.setCancelable(true);
        dialog.show();

    }


    /**
     * Same as above, but the caller decides whether the back key can close it.
     */
    public static void SystemProgressDialog(Context context, String content, boolean cancelable) {
        SystemDismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(content);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * 是否正在显示
     */
    public static boolean isSystemShowing() {
        // False before the first call and after the dialog is dismissed or cancelled.
        return dialog != null && dialog.isShowing();
    }

    /**
     * 若正在显示则关闭系统对话框
     */
    public static void SystemDismiss() {
        if (isSystemShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        // False before showSuccinctProgress has run.
        return pd != null && pd.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            pd.dismiss();
        }

    }
}
