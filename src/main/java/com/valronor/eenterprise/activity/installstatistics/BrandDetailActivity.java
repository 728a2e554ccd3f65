/*
 * Shows how one brand's installs in one month split across install states, with the brand, year
 * and month taken from intent extras. BrandListActivity in this document sends all three as
 * strings. Each onResume starts a refresh, and the refresh listener empties the list and calls
 * getBrandDetail. That method posts a form to the backend, and its callback switches to the UI
 * thread to stop the refresh indicator, rebuild keyValueList and pass it to the adapter. Tapping a
 * row opens BrandOrderListActivity with the same year, month and brand plus that row's install
 * state.
 */
package com.valronor.eenterprise.activity.installstatistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.adpters.BrandDetailAdapter;
import com.valronor.eenterprise.model.KeyValue;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class BrandDetailActivity extends BaseActivity {

    /**
     * Read from shared preferences in onCreate and sent unchanged as form fields. Each one is an
     * empty string if it was never stored.
     */
    private String userID;
    private String browseType;
    private String parentID;

    /**
     * Kept as the raw extra strings. If an extra is missing, string concatenation turns it into
     * the text "null" in the title and in the CreateYear/CreateMonth fields.
     */
    private String selectedYear;
    private String selectedMonth;
    private String brand;

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private BrandDetailAdapter adapter;
    /**
     * Replaced, not cleared, on every refresh and every successful response. The item click
     * handler indexes into it, so each replacement is also passed to adapter.setData to keep rows
     * and positions in step.
     */
    private List<KeyValue> keyValueList = new ArrayList<>();
    private LinearLayoutCompat linear_back;
    private TextView tv_title;
    private LinearLayoutCompat nothing;

    private SharedPreferences sharedPreferences;
    private Context currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_detail);

        currentContext = this;

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        linear_back = findViewById(R.id.linear_back);
        tv_title = findViewById(R.id.tv_title);
        nothing = findViewById(R.id.nothing);

        selectedYear = getIntent().getStringExtra("selectedYear");
        selectedMonth = getIntent().getStringExtra("selectedMonth");
        brand = getIntent().getStringExtra("brand");

        // For brand A, year Y and month 3 the title reads "AY年3月". The parts are joined with no
        // separator between brand and year.
        tv_title.setText(brand + selectedYear + "年" + selectedMonth + "月");

        sharedPreferences = ActivityUtils.getSharedPreferences(this);
        userID = sharedPreferences.getString("userID", "");
        browseType = sharedPreferences.getString("browseType", "");
        parentID = sharedPreferences.getString("parentID", "");

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(currentContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        SinaRefreshView headerView = new SinaRefreshView(currentContext);
        refreshLayout.setHeaderView(headerView);
        // Refresh and load-more do the same thing: each refetches the whole list, because there is
        // no paging.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Emptying the list first means the old rows are gone while the request is in
                // flight. They stay gone if the request fails.
                keyValueList = new ArrayList<>();
                adapter.setData(keyValueList);
                getBrandDetail();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                keyValueList = new ArrayList<>();
                adapter.setData(keyValueList);
                getBrandDetail();
            }
        });

        // The adapter is created after the listener is registered but before onResume can start a
        // refresh, so the listener always finds it non-null.
        adapter = new BrandDetailAdapter(currentContext, keyValueList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter.setOnItemClickListener(new BrandDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes keyValueList, which matches the rows the adapter was last
                // given.
                ActivityUtils.toNewActivity(currentContext, BrandOrderListActivity.class,
                        "selectedYear", selectedYear + "", "selectedMonth", selectedMonth + "", "brand", brand, "installState",
                        keyValueList.get(position).getInstallState());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data reloads on the first start and every time the activity returns to the
        // foreground.
        refreshLayout.startRefresh();
    }


    /**
     * Fetches the breakdown for the current brand, year and month and fills the list. It runs
     * asynchronously, and all view updates happen inside the posted runnables.
     */
    public void getBrandDetail() {

        String gbkBrand = "";
        // If GBK encoding is unavailable, the catch only logs, and an empty Brand field is sent.
        try {
            gbkBrand = URLEncoder.encode(brand, "GBK");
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

        Request request = new Request.Builder().url("https://www.backend.example/Interface/BrandProject.asp")
                .post(requestBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so every view change is posted to
        // recyclerView to run on the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the refresh indicators stop. The list stays empty from
                // the refresh that started the call.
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
                    // The body is read here on the background thread, and only the resulting
                    // string is handed to the UI runnable.
                    final String result = response.body().string();
                    Log.e("returnData", result);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both finish calls are made, because the request may have come from
                            // either the refresh or the load-more gesture.
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                            try {
                                JSONObject jObject = new JSONObject(result);
                                // getString throws if "code" or "msg" is absent. The catch only
                                // logs, so the list emptied by the refresh stays empty.
                                String code = jObject.getString("code");
                                String msg = jObject.getString("msg");
                                // Only code "1" counts as success. Any other code shows the
                                // server's msg as a toast and leaves the list as it is.
                                if (code.equals("1")) {

                                    JSONArray jsonArray = StringUtils.JsonArrayCheck(jObject, "data");

                                    keyValueList = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                        // Title fills the first two slots, and color, num and
                                        // InstallState fill the others. The InstallState value is
                                        // what the row click later passes on.
                                        KeyValue keyValue = new KeyValue(StringUtils.JsonCheck(jsonObject, "title"),
                                                StringUtils.JsonCheck(jsonObject, "title"),
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "color"),
                                                "",
                                                "",
                                                StringUtils.JsonCheck(jsonObject, "num"),
                                                StringUtils.JsonCheck(jsonObject, "InstallState"));

                                        keyValueList.add(keyValue);

                                    }

                                    // An empty data array shows the "nothing" placeholder. Any
                                    // rows hide it again.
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
                    // A response without a body throws on OkHttp's callback thread, and the
                    // refresh indicator is never stopped.
                    throw new AssertionError();
                }
            }
        });
    }
}
