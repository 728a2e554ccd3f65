/*
 * Lists brands with their per-brand figures for a chosen month. The brand filter comes from a
 * search box, and the year and month come from a picker that defaults to the current month. Every
 * data load goes through a refresh on refreshLayout, started from onResume, from the Search key or
 * from a picker choice. The refresh listener empties the list and calls getBrand, which posts a
 * form and fills the adapter on the UI thread. Tapping a brand opens BrandDetailActivity with the
 * selected year and month as strings and that row's value as the brand.
 */
package com.valronor.eenterprise.activity.installstatistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.adpters.BrandAdapter;
import com.valronor.eenterprise.model.KeyValue;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class BrandListActivity extends BaseActivity {

    /**
     * Read once in onCreate from shared preferences, with an empty string as the default, and sent
     * on every request.
     */
    private String userID;
    private String browseType;
    private String parentID;

    /**
     * Set in onCreate from the current date and replaced by each picker choice. They are stored as
     * plain numbers, so month 3 is sent and forwarded as "3", not "03".
     */
    private int selectedYear;
    private int selectedMonth;

    private EditText et_search;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private BrandAdapter adapter;
    /**
     * Replaced on each refresh and each successful response, and the item click indexes into it.
     * Every new list must go to adapter.setData so positions match the rows shown.
     */
    private List<KeyValue> keyValueList = new ArrayList<>();
    private TextView tv_date;
    private LinearLayoutCompat linear_back;
    private LinearLayoutCompat nothing;

    private SharedPreferences sharedPreferences;
    private Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_list);

        currentContext = this;


        recyclerView = findViewById(R.id.recyclerView);
        et_search = findViewById(R.id.et_search);
        tv_date = findViewById(R.id.tv_date);
        linear_back = findViewById(R.id.linear_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        nothing = findViewById(R.id.nothing);


        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        userID = sharedPreferences.getString("userID", "");
        browseType = sharedPreferences.getString("browseType", "");
        parentID = sharedPreferences.getString("parentID", "");

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(currentContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        SinaRefreshView headerView = new SinaRefreshView(currentContext);
        refreshLayout.setHeaderView(headerView);
        // Pull-to-refresh and load-more both reload the full list. Neither appends.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                keyValueList = new ArrayList<>();
                adapter.setData(keyValueList);
                getBrand();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                keyValueList = new ArrayList<>();
                adapter.setData(keyValueList);
                getBrand();
            }
        });

        // The adapter exists before onResume can start the first refresh, which the listener
        // depends on.
        adapter = new BrandAdapter(currentContext, keyValueList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTimePicker();
            }
        });

        // The label and the numeric year and month come from the same date so they agree. getTime
        // keeps the zero padding in the label, for example "Y年03月".
        Date curDate = new Date(System.currentTimeMillis());
        tv_date.setText(getTime(curDate));
        SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy ");
        SimpleDateFormat formatterMonth = new SimpleDateFormat("MM ");
        String srtYear = formatterYear.format(curDate);
        // The pattern leaves a trailing space, as in "03 ". Double.parseDouble trims the
        // whitespace, so the value becomes 3.0 and then the int 3.
        selectedYear = (int) Double.parseDouble(srtYear);
        String srtMonth = formatterMonth.format(curDate);
        selectedMonth = (int) Double.parseDouble(srtMonth);

        adapter.setOnItemClickListener(new BrandAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the row's getValue is forwarded as the brand, together with the year and
                // month as they stand at the moment of the tap.
                ActivityUtils.toNewActivity(currentContext, BrandDetailActivity.class,
                        "selectedYear", selectedYear + "", "selectedMonth", selectedMonth + "", "brand", keyValueList.get(position).getValue());
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Search action is consumed, by returning true. Other editor actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // Pressing Search on an empty box does not start a refresh. Refreshes from
                    // onResume or from the picker still send whatever the box holds, even if it is
                    // empty.
                    if (et_search.getText().toString().length() > 0) {
                        refreshLayout.startRefresh();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on first start and whenever the activity returns, using the current search text,
        // year and month.
        refreshLayout.startRefresh();
    }


    /**
     * Posts the search text, year, month and the stored user fields, then rebuilds the list from
     * the response on the UI thread. It is only reached through the refresh listener, which has
     * already emptied the list.
     */
    public void getBrand() {

        String gbkBrand = "";
        try {
            // The search text is GBK percent-encoded before it is added to the form. If encoding
            // throws, the catch only logs and Brand stays empty.
            gbkBrand = URLEncoder.encode(et_search.getText().toString(), "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = new FormBody.Builder()
                .add("userid", userID)
                .add("ParentID", parentID)
                .add("Browsetype", browseType)
                .add("CreateYear", "" + selectedYear)
                .add("CreateMonth", "" + selectedMonth)
                .add("Brand", gbkBrand)
                .build();

        Request request = new Request.Builder().url("https://www.backend.example/Interface/brand.asp")
                .post(requestBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        // Callbacks arrive on OkHttp's background thread, so every view change is posted to
        // recyclerView.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only stops the indicators, so the list emptied by the refresh
                // stays empty.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {

                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    // The body string is read on the background thread before posting, and only
                    // that string is used on the UI thread.
                    final String result = response.body().string();
                    Log.e("returnData", result);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both finish calls are made, because either gesture may have started
                            // the request.
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                            try {
                                JSONObject jObject = new JSONObject(result);
                                String code = jObject.getString("code");
                                String msg = jObject.getString("msg");
                                // Only code "1" is success. Otherwise the server's msg is toasted
                                // and the list stays as it is. A missing "code" or "msg" lands in
                                // the catch, which only logs.
                                if (code.equals("1")) {

                                    JSONArray jsonArray = StringUtils.JsonArrayCheck(jObject, "data");

                                    keyValueList = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                        // Title fills the first two slots, and color and icon fill
                                        // two others. The remaining slots are empty strings for
                                        // this screen.
                                        KeyValue keyValue = new KeyValue(StringUtils.JsonCheck(jsonObject, "title"),
                                                StringUtils.JsonCheck(jsonObject, "title"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "color"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "icon"),
                                                "",
                                                "");

                                        keyValueList.add(keyValue);

                                    }

                                    // The "nothing" placeholder appears only when the server
                                    // returns a code "1" with an empty data array.
                                    if (jsonArray.length() < 1) {
                                        nothing.setVisibility(View.VISIBLE);
                                    } else {
                                        nothing.setVisibility(View.GONE);
                                    }

                                    adapter.setData(keyValueList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(currentContext, msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A response with no body throws on the callback thread, and the refresh
                    // indicator is left running.
                    throw new AssertionError();
                }
            }
        });
    }

    /**
     * Builds a fresh picker on each tap of the date label. It shows only year and month columns,
     * because only the first two entries of setType are true.
     */
    private void initTimePicker() {

        TimePickerView pvTime = new TimePickerBuilder(currentContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy ");
                SimpleDateFormat formatterMonth = new SimpleDateFormat("MM ");
                String srtYear = formatterYear.format(date);
                // The same trailing-space parse as in onCreate, so a picked month shows as "03" in
                // the label but is stored as 3.
                selectedYear = (int) Double.parseDouble(srtYear);
                String srtMonth = formatterMonth.format(date);
                selectedMonth = (int) Double.parseDouble(srtMonth);

                tv_date.setText(getTime(date));
                // A new choice reloads the list at once with the new year and month and the
                // current search text.
                refreshLayout.startRefresh();
            }
        })
                .setTitleText("时间")
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("年", "月", "", "", "", "")
                .build();
        pvTime.show();
    }

    private String getTime(Date date) {
        // The result keeps two-digit months, as in "Y年03月", and is used only for the label text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
        return format.format(date);
    }
}
