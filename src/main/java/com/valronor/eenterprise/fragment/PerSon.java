/*
 * Profile screen whose contents follow the login state saved in shared preferences. On each resume
 * it reads the stored userID, switches between the logged-in controls (name, company, edit, exit)
 * and the login/register buttons with a matching placeholder avatar, and then calls getPerson.
 * getPerson posts that userid and fills the name and company labels from the reply. The menu rows
 * open the password editor, the user agreement page and ResultCallActivity, or show a
 * not-yet-available toast, and the exit button clears the stored userID before opening the login
 * screen.
 */
package com.valronor.eenterprise.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.LoginActivity;
import com.valronor.eenterprise.activity.RegisterActivity;
import com.valronor.eenterprise.activity.person.EditPassWordActivity;
import com.valronor.eenterprise.activity.person.EditPersonActivity;
import com.valronor.eenterprise.activity.result.ResultCallActivity;
import com.valronor.eenterprise.activity.webview.WebViewActivity;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PerSon extends Fragment {

    private ImageView ivPicture;
    private TextView tvName;
    private TextView tvDesc;
    private View menu01;
    private View menu02;
    private View menu03;
    private View menu04;
    private Button btEdit;
    private Button btExit;
    private Button btLogin;
    private Button btRegister;

    /**
     * Fetched in onCreateView so the exit button can write to it, and fetched again in every
     * onResume before reading the login state.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Shared by onResume and getPerson: onResume overwrites it with the stored value, and
     * getPerson sends whatever it holds at that moment.
     */
    private String userID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onResume replaces this argument value with the stored userID before getPerson sends it.
        userID = getArguments().getString("userID");

        sharedPreferences = ActivityUtils.getSharedPreferences(getActivity());

        View view = inflater.inflate(R.layout.fragment_person, container, false);

        // The menu rows are plain views looked up by layout id; what each one does is set only by
        // the listeners below.
        menu01 = view.findViewById(R.id.view2);
        menu02 = view.findViewById(R.id.view5);
        menu03 = view.findViewById(R.id.view7);
        menu04 = view.findViewById(R.id.view9);

        ivPicture = view.findViewById(R.id.imageView3);
        btEdit = view.findViewById(R.id.button2);
        btExit = view.findViewById(R.id.button);
        btLogin = view.findViewById(R.id.button3);
        btRegister = view.findViewById(R.id.button4);

        tvName = view.findViewById(R.id.textView);
        tvDesc = view.findViewById(R.id.textView3);
        menu01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first menu row opens nothing and only shows a long "coming soon" toast.
                Toast.makeText(getActivity(), "暂未开放，敬请期待！", Toast.LENGTH_LONG).show();
            }
        });

        menu02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toNewActivity(getActivity(), EditPassWordActivity.class);
            }
        });
        menu03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebViewActivity with the page title and address passed as extras under
                // "title" and "webURL".
                ActivityUtils.toNewActivity(getActivity(), WebViewActivity.class, "title", "用户协议", "webURL", "http://www.app.example/interface_App/law.asp");
            }
        });


        menu04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toNewActivity(getActivity(), ResultCallActivity.class);
            }
        });

        /**
         * 登陆注册
         */
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toNewActivity(getActivity(), LoginActivity.class);
            }
        });
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toNewActivity(getActivity(), RegisterActivity.class);
            }
        });

        /**
         * 编辑信息
         */
        btEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toNewActivity(getActivity(), EditPersonActivity.class);
            }
        });

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out clears the stored userID with commit, which writes synchronously, so
                // the empty value is saved before LoginActivity starts. When this screen resumes,
                // it reads "" and shows the login and register buttons.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("userID", "");
                editor.commit();
                ActivityUtils.toNewActivity(getActivity(), LoginActivity.class);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        sharedPreferences = ActivityUtils.getSharedPreferences(getActivity());
        // The stored userID decides which buttons are visible and is the one getPerson sends.
        userID = sharedPreferences.getString("userID", "");

        // An empty stored userID means logged out. INVISIBLE rather than GONE keeps the hidden
        // controls' space, so the layout does not shift between the two states.
        if (userID.length() < 1) {
            tvName.setVisibility(View.INVISIBLE);
            tvDesc.setVisibility(View.INVISIBLE);
            btEdit.setVisibility(View.INVISIBLE);
            btExit.setVisibility(View.INVISIBLE);
            btLogin.setVisibility(View.VISIBLE);
            btRegister.setVisibility(View.VISIBLE);
            // Each state gets its own placeholder image; no avatar is loaded from the server here.
            Glide.with(getActivity()).load(R.drawable.person_occupy_01).into(ivPicture);
        } else {
            tvName.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            btEdit.setVisibility(View.VISIBLE);
            btExit.setVisibility(View.VISIBLE);
            btLogin.setVisibility(View.INVISIBLE);
            btRegister.setVisibility(View.INVISIBLE);
            Glide.with(getActivity()).load(R.drawable.person_occupy_02).into(ivPicture);
        }
        // The request runs in both states with the value just read.
        getPerson();
    }

    public static Fragment newInstance(String userID, String phone) {
        PerSon perSon = new PerSon();
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        bundle.putString("phone", phone);
        perSon.setArguments(bundle);
        return perSon;
    }

    /**
     * Posts the current userID as the form field "userid" and, on a reply with code "1", shows the
     * returned username and companyname. The request is asynchronous, so the labels change some
     * time after onResume returns.
     */
    public void getPerson() {

        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)
                .build();
        Request request = new Request.Builder()
                .url("https://www.app.example/Interface_App/personaldata1.asp")
                .post(requestBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                tvName.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null) {
                    throw new AssertionError();
                }
                // The body is read on the network thread, and the parsing and label updates are
                // posted to tvName so they run on the main thread.
                final String result = response.body().string();
                Log.e("returnData", result);
                tvName.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String code = jObject.getString("code");
                            String msg = jObject.getString("msg");
                            // Any code other than "1" shows msg while the fragment is attached. A
                            // missing "data" object or key throws JSONException, which is only
                            // printed.
                            if (code.equals("1")) {
                                JSONObject jsonObject = jObject.getJSONObject("data");
                                String username = StringUtils.JsonCheck(jsonObject, "username");
                                String companyName = StringUtils.JsonCheck(jsonObject, "companyname");


                                tvName.setText(username);
                                tvDesc.setText(companyName);
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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
