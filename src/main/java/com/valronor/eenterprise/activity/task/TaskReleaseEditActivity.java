/*
 * Reuses the task-release form to edit one existing task, identified by the recordID extra.
 * getPerson posts userid and recordID to the order-detail endpoint and, on code "1", fills the
 * text fields, the install type and date labels and the inherited strProvince, strCity and strArea
 * fields. submit takes the parent's form builder, adds recordID, posts it to the edit endpoint
 * and, on success, routes by btType. Both requests run on OkHttp's threads and switch to the UI
 * thread before touching views; a network failure only shows a toast.
 */
package com.valronor.eenterprise.activity.task;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.widget.SuccinctProgress;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 任务修改：任务发布的表单，填入已发布的任务，保存修改到该任务
public class TaskReleaseEditActivity extends TaskReleaseActivity {
    /**
     * The task being edited, from the "recordID" extra of the released list's edit button.
     */
    private String recordID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls getPerson and so loads the task.
        recordID = getIntent().getStringExtra("recordID");
        super.onCreate(savedInstanceState);
    }

    /**
     * Instead of the default name and phone, loads the whole task and fills the form with it.
     */
    @Override
    public void getPerson(){
        RequestBody formBody = new FormBody.Builder()
                .add("userid",getUserID())
                .add("recordID",recordID)
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/Interface/FastOrderDetail.asp")
                .post(formBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's dispatcher thread, so both callbacks switch to the UI
        // thread with runOnUiThread before touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException, such as a timeout or refused connection, gives the same
                // no-network toast; the form is left without the task's data.
                TaskReleaseEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaskReleaseEditActivity.this, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response without a body is treated as impossible and throws AssertionError on
                // the callback thread, before anything reaches the UI.
                if (response.body() == null) {
                    throw new AssertionError();
                }
                // string() reads and closes the body here, off the UI thread; the text is kept in
                // a final local so the Runnable can use it.
                final String result = response.body().string();
                Log.e("result", result);
                TaskReleaseEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // msg and code must both be present: if either is missing, getString
                            // throws JSONException, which the catch below only prints, so nothing
                            // on screen changes.
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");
                            // Only code "1" counts as success; any other value, e.g. "0", shows
                            // the server's msg as a long toast.
                            if (code.equals("1")) {
                                // getJSONObject throws if data is missing or not an object; since
                                // this happens before any setText, the form stays empty in that
                                // case.
                                JSONObject jsonObject=jObject.getJSONObject("data");
                                ((EditText)findViewById(R.id.edit_username)).setText(StringUtils.JsonCheck(jsonObject,"name"));
                                ((EditText)findViewById(R.id.edit_phone)).setText(StringUtils.JsonCheck(jsonObject,"phone"));
                                ((EditText)findViewById(R.id.edit_detail)).setText(StringUtils.JsonCheck(jsonObject,"ShopAddress"));
                                ((EditText)findViewById(R.id.edit_money)).setText(StringUtils.JsonCheck(jsonObject,"InstallPrice"));
                                // Empty values keep the prompt texts, which count as "nothing chosen".
                                String installType=StringUtils.JsonCheck(jsonObject,"installtype");
                                if (installType.length()>0){
                                    ((TextView)findViewById(R.id.tv_install_type)).setText(installType);
                                }
                                String installDate=StringUtils.JsonCheck(jsonObject,"InstallDate");
                                if (installDate.length()>0){
                                    ((TextView)findViewById(R.id.tv_install_date)).setText(installDate);
                                }
                                // The stored location is what submit sends until the city picker
                                // picks another one; tv_city shows it as the picker does.
                                strProvince=StringUtils.JsonCheck(jsonObject,"province");
                                strCity=StringUtils.JsonCheck(jsonObject,"city");
                                // The server's key here is "Region", unlike the lower-case
                                // "province" and "city".
                                strArea=StringUtils.JsonCheck(jsonObject,"Region");
                                // Example: province "P", city "C", Region "R" gives "P C R". When
                                // province is empty the label keeps its prompt even if city or
                                // Region are set, but all three fields are still assigned.
                                if (strProvince.length()>0){
                                    ((TextView)findViewById(R.id.tv_city)).setText(strProvince + " " + strCity + " " + strArea);
                                }
                            }
                            else {
                                Toast.makeText(TaskReleaseEditActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the same fields as a release, with the task's recordID, and saves them to that task.
     * btType picks the follow-up screen as in a release; "2" goes back to the released list this
     * screen was opened from.
     */
    @Override
    public void submit(final String btType){
        // form(btType) is the parent's builder with the release fields; recordID is appended so
        // the server knows which task to update.
        RequestBody formBody = null;
        try {
            formBody = form(btType).add("recordID",recordID).build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://api.example/Interface/orderreleaseedit.asp")
                .post(formBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TaskReleaseEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaskReleaseEditActivity.this, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null) {
                    throw new AssertionError();
                }
                final String result = response.body().string();
                Log.e("result", result);
                TaskReleaseEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The progress dialog is dismissed before parsing, so it closes even
                            // when the reply is not valid JSON or its code is not "1".
                            SuccinctProgress.SystemDismiss();
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");
                            if (code.equals("1")) {
                                // btType "1" opens TaskMessageActivity for the same recordID;
                                // values other than "1" and "2" only show msg and keep the form
                                // open.
                                if (btType.equals("1")) {
                                    ActivityUtils.toNewActivity(TaskReleaseEditActivity.this, TaskMessageActivity.class,"recordID",recordID);
                                }
                                else if (btType.equals("2")) {
                                    finish();
                                }
                                else{
                                    Toast.makeText(TaskReleaseEditActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                // A code other than "1" shows the server's msg and leaves the form
                                // as filled, so the user can change it and submit again.
                                Toast.makeText(TaskReleaseEditActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
