/*
 * Home-screen fragment that shows two notice slots and two counters fetched from the server, and
 * sends taps on its tiles to other activities. onCreate reads the parent id and browse type from
 * shared preferences once, and onCreateView binds the views and registers the fragment as their
 * click listener. Each onResume rereads the user id: with one it calls getMain, and without one it
 * fills both slots with placeholder notices and zero counters. getMain's reply replaces
 * noticeList, which onClick later reads to open a notice's url, and every tap becomes a login
 * prompt while the user id is empty.
 */
package com.valronor.eenterprise.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.LoginActivity;
import com.valronor.eenterprise.activity.MainActivity;
import com.valronor.eenterprise.activity.installstatistics.BrandListActivity;
import com.valronor.eenterprise.activity.task.TaskReleaseActivity;
import com.valronor.eenterprise.activity.webview.WebViewActivity;
import com.valronor.eenterprise.model.Notice;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.Constants;
import com.valronor.eenterprise.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Fragment implements View.OnClickListener{

    /**
     * Set from the arguments in onCreateView, then reread from preferences on every onResume, so a
     * login made on another screen is seen when the fragment returns.
     */
    private String userID;
    /**
     * Read once in onCreate and sent unchanged with every getMain request, as is browseType; an
     * absent preference becomes an empty string.
     */
    private String parentID;
    private String browseType;

    private SharedPreferences sharedPreferences;
    private LinearLayoutCompat v_01;
    private LinearLayoutCompat v_03;
    private View v_new_01;
    private View v_new_02;
    private ImageView v_circle_01;
    private ImageView v_circle_02;
    private ImageView v_circle_03;
    private TextView tvNewTitle01;
    private TextView tvNewTitle02;
    private TextView tvNewContent01;
    private TextView tvNewContent02;
    private TextView tv_num_01;
    private TextView tv_num_02;

    /**
     * Notices behind the two slots, index 0 for the first and 1 for the second; it starts empty,
     * so onClick shows the no-data toast until a reply or the placeholders fill it.
     */
    private List<Notice> noticeList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = ActivityUtils.getSharedPreferences(getActivity());
        browseType = sharedPreferences.getString("browseType","");
        parentID = sharedPreferences.getString("parentID","");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading here rather than in onCreate lets the branch below follow the current login
        // state each time the fragment becomes visible.
        userID = sharedPreferences.getString("userID", "");
        if (userID.length() > 0) {
            getMain();
        } else {
            // Two placeholders with empty urls keep both slots filled, so the get(1) calls below
            // stay in range and taps on the slots show the no-data toast.
            noticeList = new ArrayList<>();
            Notice notice;
            notice = new Notice("0", "暂无信息", "近期无通知", "无", "");
            noticeList.add(notice);
            notice = new Notice("0", "暂无信息", "近期无通知", "无", "");
            noticeList.add(notice);
            // These views are already bound because onCreateView runs before onResume in the
            // fragment lifecycle.
            tvNewTitle01.setText(noticeList.get(0).getTitle());
            tvNewTitle02.setText(noticeList.get(1).getTitle());
            tvNewContent01.setText(noticeList.get(0).getProfile());
            tvNewContent02.setText(noticeList.get(1).getProfile());
            // Counters are zeroed to match, since no request is made while the user id is empty.
            tv_num_01.setText("0");
            tv_num_02.setText("0");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs an arguments bundle, as newInstance supplies; without one getArguments returns
        // null.
        userID = getArguments().getString("userID");
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        v_01 = (LinearLayoutCompat) view.findViewById(R.id.v_01);
        v_03 = (LinearLayoutCompat) view.findViewById(R.id.v_03);
        v_new_01 = view.findViewById(R.id.v_new_01);
        v_new_02 = view.findViewById(R.id.v_new_02);
        v_circle_01 = (ImageView)view.findViewById(R.id.v_circle_01);
        v_circle_02 = (ImageView)view.findViewById(R.id.v_circle_02);
        v_circle_03 = (ImageView)view.findViewById(R.id.v_circle_03);

        tvNewTitle01 = (TextView)view.findViewById(R.id.textView7);
        tvNewContent01 = (TextView)view.findViewById(R.id.textView8);
        tvNewTitle02 = (TextView)view.findViewById(R.id.textView9);
        tvNewContent02 = (TextView)view.findViewById(R.id.textView10);
        tv_num_01 = (TextView)view.findViewById(R.id.tv_num_01);
        tv_num_02 = (TextView)view.findViewById(R.id.tv_num_02);

        // All seven views share this fragment's onClick, which dispatches on the view id.
        v_01.setOnClickListener(this);
        v_03.setOnClickListener(this);
        v_new_01.setOnClickListener(this);
        v_circle_01.setOnClickListener(this);
        v_circle_02.setOnClickListener(this);
        v_circle_03.setOnClickListener(this);
        v_new_02.setOnClickListener(this);

        return view;
    }

    /**
     * Packs userID and phone into the arguments bundle; onCreateView reads userID back from it.
     */
    public static Fragment newInstance(String userID, String phone) {
        Fragment fragment = new Main();
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        bundle.putString("phone", phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view){
        // Login gate: with an empty user id every registered view, the notice slots included,
        // leads to the login screen instead of its own target.
        if (userID.length() < 1) {
            Toast.makeText(getActivity(),"您还未登录，请先登录！",Toast.LENGTH_SHORT).show();
            ActivityUtils.toNewActivity(getActivity(), LoginActivity.class);
        }else{
            switch (view.getId()) {
                // v_01, v_circle_02 and v_03 all open the same activity with pageType 1;
                // v_circle_01 passes that same extra to the task release screen.
                case R.id.v_01:{
                    ActivityUtils.toNewActivity(getActivity(), MainActivity.class,"pageType","1");
                    break;
                }
                case R.id.v_circle_01:{
                    ActivityUtils.toNewActivity(getActivity(), TaskReleaseActivity.class,"pageType","1");
                    break;
                }
                case R.id.v_circle_02:{
                    ActivityUtils.toNewActivity(getActivity(), MainActivity.class,"pageType","1");
                    break;
                }
                case R.id.v_circle_03:{
                    // The only tile here that opens its screen without extras.
                    ActivityUtils.toNewActivity(getActivity(), BrandListActivity.class);
                    break;
                }
                case R.id.v_new_01:{
                    // No reply yet (empty list) or a placeholder's empty url is the no-data case.
                    if(noticeList.size() < 1 || noticeList.get(0).getUrl().isEmpty()){
                        Toast.makeText(getActivity(), "暂无信息！", Toast.LENGTH_SHORT).show();
                    }else{
                        ActivityUtils.toNewActivity(getActivity(), WebViewActivity.class,"webURL",noticeList.get(0).getUrl(),"title","公告详情");
                    }
                    break;
                }
                case R.id.v_new_02:{
                    // Same guard for the second slot; a size below 2 covers a list that has not
                    // been filled yet.
                    if(noticeList.size() < 2 || noticeList.get(1).getUrl().isEmpty()){
                        Toast.makeText(getActivity(), "暂无信息！", Toast.LENGTH_SHORT).show();
                    }else{
                        ActivityUtils.toNewActivity(getActivity(), WebViewActivity.class,"webURL",noticeList.get(1).getUrl(),"title","公告详情");
                    }
                    break;
                }
                case R.id.v_03:{
                    ActivityUtils.toNewActivity(getActivity(), MainActivity.class,"pageType","1");
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Posts the user's ids, browse type and app version, then fills the notice slots and counters
     * from the reply. Only code "1" is handled as success; any other code shows the server's msg
     * as a toast while the fragment is attached, as do a failed request and an unreadable reply.
     */
    public void getMain() {
        String version = Constants.getVersion(getActivity());
        // The form keys are sent exactly as written, mixed casing included; renaming one changes
        // the request the server sees.
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)
                .add("ParentID", parentID)
                .add("Browsetype", browseType)
                .add("version", version)
                .build();
        Request request = new Request.Builder().url("https://www.app-host.example/Interface/mainview1.asp")
                .post(requestBody)
                .build();

        // enqueue runs the call on an OkHttp worker thread and invokes the callback there, so both
        // branches move to the main thread through v_01.post before touching views or showing
        // toasts.
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                v_01.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the posted task runs, and the
                        // toast needs its activity as context.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    // The body is read here on the worker thread because string() performs the
                    // network read; only the finished text is handed to the main thread.
                    final String result = response.body().string();
                    Log.e("returnData",result);
                    v_01.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jObject = new JSONObject(result);
                                // getString throws JSONException when code or msg is missing,
                                // which ends in the parse-error toast below.
                                String code = jObject.getString("code");
                                String msg = jObject.getString("msg");
                                if (code.equals("1")) {
                                    JSONObject dataObject = jObject.getJSONObject("data");
                                    // The two counters are kept as strings and go straight into
                                    // tv_num_01 and tv_num_02.
                                    String acceptNum = StringUtils.JsonCheck(dataObject, "acceptnum");
                                    String overtimeNum = StringUtils.JsonCheck(dataObject, "overtimenum");
                                    JSONArray dataArray = StringUtils.JsonArrayCheck(dataObject, "Noticearr");
                                    // A fresh list replaces the old one, so notices from an
                                    // earlier reply never mix with this one.
                                    noticeList = new ArrayList<>();
                                    Notice notice;
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject subObject = (JSONObject) dataArray.get(i);
                                        notice = new Notice(StringUtils.JsonCheck(subObject, "recordID"),
                                                StringUtils.JsonCheck(subObject, "title"),
                                                StringUtils.JsonCheck(subObject, "profile"),
                                                StringUtils.JsonCheck(subObject, "date"),
                                                StringUtils.JsonCheck(subObject, "url")
                                        );
                                        noticeList.add(notice);
                                    }
                                    // Padding rule: 0 notices get two placeholders, 1 gets one,
                                    // and 2 or more are kept as they are, so get(0) and get(1)
                                    // below always succeed; with 3 notices only the first two
                                    // reach the screen.
                                    if (noticeList.size() == 0) {
                                        for (int i= 0; i < 2;i++){
                                            notice = new Notice("0", "暂无信息", "近期无通知", "无", "");
                                            noticeList.add(notice);
                                        }
                                    }else if(noticeList.size() == 1){
                                        notice = new Notice("0", "暂无信息", "近期无通知", "无", "");
                                        noticeList.add(notice);
                                    }
                                    // Each slot shows the title and profile of its notice; the url
                                    // is not displayed but is read by onClick.
                                    tvNewTitle01.setText(noticeList.get(0).getTitle());
                                    tvNewTitle02.setText(noticeList.get(1).getTitle());
                                    tvNewContent01.setText(noticeList.get(0).getProfile());
                                    tvNewContent02.setText(noticeList.get(1).getProfile());
                                    tv_num_01.setText(acceptNum);
                                    tv_num_02.setText(overtimeNum);
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    throw new AssertionError();
                }
            }
        });
    }


}
