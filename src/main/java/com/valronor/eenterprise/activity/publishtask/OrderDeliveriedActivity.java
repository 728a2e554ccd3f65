/*
 * Asks the server for the release-complete result for the user named in the Intent and shows the
 * returned message number in a text view. The network callback parses the JSON, stores the number
 * in a field, then posts code 0; the handler reads that field and writes it to the view. Network
 * failure and unparseable JSON both post -1, which shows one failure toast.
 */
package com.valronor.eenterprise.activity.publishtask;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeliveriedActivity extends BaseActivity {

    private String messageNo;

    private String userId;
    private String userIdType;
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deliveried);
        // Of these three extras, only userId goes into the request.
        userId = getIntent().getStringExtra("userId");
        userIdType = getIntent().getStringExtra("userIdType");
        orderNo = getIntent().getStringExtra("orderNo");

        //访问接口
        final String url = "http://www.service.example/enterprise_android/releaseComplete.asp";
        Map<String,String> params = new HashMap<String, String>();
        params.put("userid",userId);
        HttpUtils.sendPostRequest(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = JsonUtils.getResponse(response);
                try {
                    JSONObject object = new JSONObject(responseText);
                    // The field is set before message 0 is sent, so the handler reads the new
                    // value; a missing key throws JSONException and ends in -1 instead.
                    messageNo = object.getString("sendMessageNo");
                    handler.sendEmptyMessage(0);
                }catch (JSONException e){
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks the view up again on every call and shows the number as given.
     */
    public void setNotifiedNum(String num){
        TextView textView = findViewById(R.id.orderdeliveried2);
        textView.setText(num);
    }

    /**
     * Runs on the thread that created the activity, so setNotifiedNum touches the view from there
     * rather than from the network callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    setNotifiedNum(messageNo);
                    break;
                case -1:
                    Toast.makeText(OrderDeliveriedActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });
}
