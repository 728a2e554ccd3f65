/*
 * Screen where a user fills in an installation order and posts it to a server in one of three
 * submit modes. On creation it starts three independent OkHttp requests. One fills the
 * install-type list, one builds the three-level province, city and area tables for the region
 * picker, and one prefills name and phone. Each response is parsed on the UI thread and acts only
 * when its JSON code is "1". Pickers write their choices into TextViews and into strProvince,
 * strCity and strArea, and form reads them back when submit posts the order. The server's reply
 * then decides whether a detail screen opens, the order list opens, or the returned message is
 * shown.
 */
package com.valronor.eenterprise.activity.task;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.valronor.eenterprise.MainApplication;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.webview.WebViewActivity;
import com.valronor.eenterprise.beans.JsonBean;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.StringUtils;
import com.valronor.eenterprise.widget.SuccinctProgress;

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

// 任务发布
public class TaskReleaseActivity extends BaseActivity {
    /**
     * Same object as this; kept so the anonymous listeners and callbacks can pass the activity
     * wherever a Context is needed.
     */
    private Context currentContext;
    private TextView tv_city;
    private TextView tv_install_type;
    private TextView tv_install_date;
    private LinearLayoutCompat linear_back;
    private LinearLayoutCompat linear_protocol;
    private ImageView iv_more;

    private EditText edit_username;
    private EditText edit_phone;
    private EditText edit_detail;
    private EditText edit_money;

    private Button bt_01;
    private Button bt_02;
    private Button bt_03;

    private CheckBox isCheck;

    /**
     * Install type names filled by getInstallType, which assigns a new list on each successful
     * reply; initOptionPicker reads whatever it holds at the moment the picker is built.
     */
    private List<String> installTypeList=new ArrayList<>();
    /**
     * Province level of the region picker, appended to by getCity; index i here matches index i in
     * options2Items and options3Items.
     */
    private List<JsonBean> options1Items=new ArrayList<>();
    /**
     * City names per province: options2Items.get(i).get(c) is city c of province i.
     */
    private ArrayList<ArrayList<String>> options2Items=new ArrayList<>();
    /**
     * Area names per city: options3Items.get(i).get(c) lists the areas of city c in province i, so
     * all three lists must be built together to stay aligned.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items=new ArrayList<>();

    /**
     * Install type picker, rebuilt by initOptionPicker on each tap of tv_install_type and shown by
     * that tap's listener.
     */
    private OptionsPickerView pvOptions;

    /**
     * Region chosen in showPickerView; these stay empty strings until a choice is confirmed, and
     * form sends them as they stand.
     */
    protected String strProvince="";
    protected String strCity="";
    protected String strArea="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_task_release);
        currentContext=this;
        tv_city=findViewById(R.id.tv_city);
        tv_install_type=findViewById(R.id.tv_install_type);
        tv_install_date=findViewById(R.id.tv_install_date);

        edit_username=findViewById(R.id.edit_username);
        edit_phone=findViewById(R.id.edit_phone);
        edit_detail=findViewById(R.id.edit_detail);
        edit_money=findViewById(R.id.edit_money);

        bt_01=findViewById(R.id.bt_01);
        bt_02=findViewById(R.id.bt_02);
        bt_03=findViewById(R.id.bt_03);

        isCheck=findViewById(R.id.isCheck);
        linear_protocol=findViewById(R.id.linear_protocol);
        linear_back=findViewById(R.id.linear_back);
        iv_more=findViewById(R.id.iv_more);
        // Opens the service agreement in WebViewActivity, passing the page address and a title as
        // extras.
        linear_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.toNewActivity(currentContext, WebViewActivity.class,"webURL","http://api.example/Interface/law1.asp","title","服务协议");
            }
        });
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens the list of released tasks.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.toNewActivity(currentContext, TaskReleaseListActivity.class);
            }
        });
        // A new date picker is built and shown on each tap, and its result lands in
        // tv_install_date as yyyy-MM-dd.
        tv_install_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTimePicker();
            }
        });
        // The three loads run asynchronously and can finish in any order. Until getInstallType
        // answers, the type picker has no entries, and until getCity answers, this code has set no
        // click listener on tv_city.
        getInstallType();
        getCity();
        getPerson();
        // Building the picker at tap time picks up the installTypeList that exists at that moment,
        // including one that arrived after onCreate.
        tv_install_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initOptionPicker();
                pvOptions.show();
            }
        });
        // Mode 0 posts the form with no field checks, so empty fields and placeholder prompts,
        // which form turns into empty strings, go to the server.
        bt_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit("0");
            }
        });
        // Mode 2 requires every field: name, phone, region, type, address, price, date and the
        // agreement box. The first failing check shows its toast and returns, so only one message
        // appears per tap.
        bt_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks test only for emptiness; any text of length one or more passes, spaces
                // included.
                if (edit_username.getText().toString().length()<1){
                    Toast.makeText(currentContext,"请输入您的名字！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_phone.getText().toString().length()<1){
                    Toast.makeText(currentContext,"请输入您的电话",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The region and type TextViews count as empty both when blank and while they
                // still show their placeholder prompt.
                if (tv_city.getText().toString().length()<1||tv_city.getText().toString().equals("选择省市县")){
                    Toast.makeText(currentContext,"请先选择城市",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tv_install_type.getText().toString().length()<1||tv_install_type.getText().toString().equals("选择广告安装类型")){
                    Toast.makeText(currentContext,"请选择安装类型！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_detail.getText().toString().length()<1){
                    Toast.makeText(currentContext,"请输入安装详细地址！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_money.getText().toString().length()<1){
                    Toast.makeText(currentContext,"请输入安装价格（元）！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The date likewise counts as missing while it shows its placeholder prompt.
                if (tv_install_date.getText().toString().length()<1||tv_install_date.getText().toString().equals("请选择安装时间")){
                    Toast.makeText(currentContext,"请选择安装时间！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isCheck.isChecked()){
                    Toast.makeText(currentContext,"请同意协议！",Toast.LENGTH_SHORT).show();
                    return;
                }
                submit("2");
            }
        });
        // Mode 1 checks only name, phone, region, type and the agreement; address, price and date
        // may be left empty.
        bt_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edit_username.getText().toString().length()<1){
                    Toast.makeText(currentContext,"请输入您的名字！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_phone.getText().toString().length()<1){
                    Toast.makeText(currentContext,"请输入您的电话",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tv_city.getText().toString().length()<1||tv_city.getText().toString().equals("选择省市县")){
                    Toast.makeText(currentContext,"请先选择城市",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tv_install_type.getText().toString().length()<1||tv_install_type.getText().toString().equals("选择广告安装类型")){
                    Toast.makeText(currentContext,"请选择安装类型！",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isCheck.isChecked()){
                    Toast.makeText(currentContext,"请同意协议！",Toast.LENGTH_SHORT).show();
                    return;
                }
                submit("1");
            }
        });
    }
    /**
     * Builds and shows the three-level region picker over options1Items, options2Items and
     * options3Items. On confirm it stores the chosen names in strProvince, strCity and strArea and
     * writes a space-joined label into tv_city. It is reached only through the listener getCity
     * attaches after its data loads.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1tx=options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";

                // Each level falls back to an empty string when its list is empty, so a province
                // whose city list is empty yields no city name.
                String opt2tx=options2Items.size() > 0
                        && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(options2) : "";

                String opt3tx = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3) : "";

                strProvince=opt1tx;
                strCity=opt2tx;
                strArea=opt3tx;
                // Example: picking indexes 0, 1 and 2 shows options1Items[0]'s name,
                // options2Items[0][1] and options3Items[0][1][2] separated by single spaces. For a
                // province that got getCity's placeholder city, the label is the province name
                // followed by two spaces.
                String tx = opt1tx + " " + opt2tx + " " + opt3tx;
                tv_city.setText(tx);
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色

                .setContentTextSize(20)
                .setBgColor(Color.WHITE)//选择器背景色
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)//中间文字颜色
                .setDividerColor(Color.LTGRAY)
                .build();
        // The lists are handed over as they stand; getCity builds them in the aligned shape this
        // linked picker needs.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }
    /**
     * Builds a one-level picker over installTypeList into pvOptions, and the caller shows it. Both
     * the confirm listener and the scroll-change listener write the type into tv_install_type. The
     * TextView therefore follows the wheel as it turns and keeps the last scrolled value even if
     * the picker is closed without confirming. With an empty list, both write an empty string.
     */
    private void initOptionPicker(){//条件选择器初始化

        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx=installTypeList.size() > 0 ? installTypeList.get(options1) : "";
                tv_install_type.setText(tx);
            }
        })

                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String tx=installTypeList.size() > 0 ? installTypeList.get(options1) : "";
                        tv_install_type.setText(tx);
                    }
                })

                .setTitleText("安装类型")
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0,1)
                .setBgColor(Color.WHITE)//选择器背景色
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)//中间文字颜色

                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")//设置选择的三级单位
                .build();

        // Only one level of data is supplied, and the listeners read options1 alone.
        pvOptions.setPicker(installTypeList);//条件

    }
    /**
     * Posts the user id and, on code "1", replaces installTypeList with the
     * InstallationTypeMiddleName of each entry in data. Any other code, or a JSON error, leaves
     * the previous list in place.
     */
    public void getInstallType(){
        RequestBody formBody = new FormBody.Builder()
                .add("userid",getUserID())
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/Interface/installTypeSelect.asp")
                .post(formBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so every toast and view change is
        // posted to the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure, a timeout included, shows the same no-network toast, and
                // the request is not retried.
                TaskReleaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body ends the callback with an AssertionError on the background thread
                // before anything reaches the UI.
                if (response.body() == null) {
                    throw new AssertionError();
                }
                // The body is read here, off the UI thread, because string() consumes the stream
                // and may block on the network.
                final String result = response.body().string();
                // The raw reply is written to the error log under the tag result.
                Log.e("result", result);
                TaskReleaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The progress dismissal comes before parsing, so it happens even when
                            // the JSON then turns out malformed.
                            SuccinctProgress.SystemDismiss();
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            // getString throws when msg or code is absent. The catch below only
                            // prints the trace, so such a reply changes nothing on screen.
                            String code = jObject.getString("code");
                            if (code.equals("1")) {
                                // A new list is assigned rather than the old one cleared, so a
                                // picker built earlier keeps the list reference it was given.
                                installTypeList=new ArrayList<>();
                                JSONArray jsonArray=StringUtils.JsonArrayCheck(jObject,"data");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                                    installTypeList.add(StringUtils.JsonCheck(jsonObject,"InstallationTypeMiddleName"));
                                }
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
     * Loads the region tree with an empty form and turns data.cityarr, nested through label and
     * children at three levels, into the picker tables. Only after that succeeds does tv_city get
     * a listener that opens showPickerView.
     */
    public void getCity(){
        RequestBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/Interface/city.asp")
                .post(formBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TaskReleaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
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
                TaskReleaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SuccinctProgress.SystemDismiss();
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");
                            if (code.equals("1")) {
                                // Unlike the other loads, data here is an object holding cityarr,
                                // and getJSONObject throws if it is missing, which the catch only
                                // prints.
                                JSONObject jObjectData=jObject.getJSONObject("data");
                                JSONArray jsonArray=StringUtils.JsonArrayCheck(jObjectData,"cityarr");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject_province=(JSONObject)jsonArray.get(i);
                                    JsonBean jsonBean=new JsonBean();
                                    jsonBean.setName(StringUtils.JsonCheck(jsonObject_province,"label"));
                                    List<JsonBean.CityBean> cityList=new ArrayList<>();
                                    JSONArray jsonArray_city=StringUtils.JsonArrayCheck(jsonObject_province,"children");
                                    // A province with no cities gets one placeholder city with an
                                    // empty name holding one empty area, so the second and third
                                    // picker columns always have a row for it. A city with no
                                    // areas still gets an empty area list.
                                    if (jsonArray_city.length()>0){
                                        for (int j=0;j<jsonArray_city.length();j++){
                                            JSONObject jsonObject_city=(JSONObject)jsonArray_city.get(j);
                                            JsonBean.CityBean cityBean=new JsonBean.CityBean();
                                            cityBean.setName(StringUtils.JsonCheck(jsonObject_city,"label"));
                                            List<String> areaList=new ArrayList<>();
                                            JSONArray jsonArray_area=StringUtils.JsonArrayCheck(jsonObject_city,"children");
                                            for (int k=0;k<jsonArray_area.length();k++){
                                                JSONObject jsonObject_area=(JSONObject) jsonArray_area.get(k);
                                                areaList.add(StringUtils.JsonCheck(jsonObject_area,"label"));
                                            }
                                            cityBean.setArea(areaList);
                                            cityList.add(cityBean);
                                        }
                                        jsonBean.setCityList(cityList);
                                    }
                                    else {
                                        JsonBean.CityBean cityBean=new JsonBean.CityBean();
                                        cityBean.setName("");
                                        List<String> areaList=new ArrayList<>();
                                        areaList.add("");
                                        cityBean.setArea(areaList);
                                        cityList=new ArrayList<>();
                                        cityList.add(cityBean);
                                        jsonBean.setCityList(cityList);
                                    }
                                    // Entries are appended to whatever options1Items already
                                    // holds; onCreate makes the single call to this method.
                                    options1Items.add(jsonBean);
                                }


                                // The second pass flattens the beans into the parallel lists. For
                                // each province i, a list of its city names goes into
                                // options2Items, and, in the same city order, a list of each
                                // city's areas goes into options3Items, so index c lines up in
                                // both.
                                for ( int i=0;i<options1Items.size();i++){//遍历省份
                                    ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
                                    ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

                                    /*添加城市数据*/
                                    for (int c=0; c < options1Items.get(i).getCityList().size(); c++){//遍历该省份的所有城市
                                        String cityName = options1Items.get(i).getCityList().get(c).getName();
                                        cityList.add(cityName);//添加城市

                                        //再次遍历该城市下面的所有区域的集合，用于存放当前省份的所有地区的数据
                                        ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                                        // addAll copies the area names into a new list, so the
                                        // picker tables do not share the bean's list object.
                                        city_AreaList.addAll(options1Items.get(i).getCityList().get(c).getArea());

                                        province_AreaList.add(city_AreaList);//添加该省所有地区数据
                                    }

                                    /**
                                     * 添加城市数据
                                     */
                                    options2Items.add(cityList);

                                    /**
                                     * 添加地区数据
                                     */
                                    options3Items.add(province_AreaList);
                                }
                                // Attached only here, so the region picker opens only once the
                                // tables exist.
                                tv_city.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showPickerView();
                                    }
                                });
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
     * Shows a date picker whose six type flags enable only the year, month and day columns; each
     * tap builds a new picker.
     */
    private void initTimePicker() {//时间选择器
        TimePickerView pvTime = new TimePickerBuilder(currentContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tv_install_date.setText(getTime(date));
            }
        })
                .setTitleText("时间")
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.WHITE)//选择器背景色
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)//中间文字颜色
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();
        pvTime.show();
    }
    /**
     * yyyy-MM-dd pads month and day to two digits. A new formatter is created on each call, using
     * the device's default locale.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Prefills edit_phone and edit_username from data.phone and data.name when the code is "1".
     * Any text the user typed before the reply arrives is overwritten.
     */
    public void getPerson(){
        RequestBody formBody = new FormBody.Builder()
                .add("userid",getUserID())
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/Interface/FastOrderDefault.asp")
                .post(formBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TaskReleaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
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
                TaskReleaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SuccinctProgress.SystemDismiss();
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");
                            if (code.equals("1")) {
                                // getJSONObject throws when data is missing, so in that case
                                // neither field is filled.
                                JSONObject jsonObject=jObject.getJSONObject("data");
                                edit_phone.setText(StringUtils.JsonCheck(jsonObject,"phone"));
                                edit_username.setText(StringUtils.JsonCheck(jsonObject,"name"));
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
     * The release form's fields for btType, as submit posts them.
     */
    protected FormBody.Builder form(String btType) throws UnsupportedEncodingException {
        // Placeholder prompts count as no value, and each is swapped for an empty string before
        // sending.
        String strInstallType=tv_install_type.getText().toString();
        String strInstallDate=tv_install_date.getText().toString();
        if (strInstallType.equals("选择广告安装类型")){
            strInstallType="";
        }
        if (strInstallDate.equals("请选择安装时间")){
            strInstallDate="";
        }
        // Text fields are first percent-encoded as GBK, and FormBody.add then form-encodes that
        // result again; phone, price and date skip the GBK step. The region comes from the picker
        // fields, not from tv_city's text.
        return new FormBody.Builder()
                .add("userid",getUserID())
                .add("Fasttype",btType)
                .add("name", URLEncoder.encode(edit_username.getText().toString(),"GBK"))
                .add("phone",edit_phone.getText().toString())
                .add("installtype", URLEncoder.encode(strInstallType,"GBK"))
                .add("province", URLEncoder.encode(strProvince,"GBK"))
                .add("city", URLEncoder.encode(strCity,"GBK"))
                .add("Region", URLEncoder.encode(strArea,"GBK"))
                .add("ShopAddress", URLEncoder.encode(edit_detail.getText().toString(),"GBK"))
                .add("InstallPrice", edit_money.getText().toString())
                .add("InstallDate", strInstallDate);
    }

    /**
     * Posts the order built by form, with btType as Fasttype. On code "1" it reads data.recordID:
     * mode 1 then opens TaskMessageActivity with that id, mode 2 opens TaskReleaseListActivity,
     * and mode 0 shows the server message.
     */
    public void submit(String btType){
        RequestBody formBody = null;
        try {
            formBody = form(btType).build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url("https://api.example/Interface/orderreleasesubmit.asp")
                .post(formBody)
                .build();
        Call call = MainApplication.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TaskReleaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(currentContext, "亲，当前无网络，请稍后再试！", Toast.LENGTH_SHORT).show();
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
                TaskReleaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SuccinctProgress.SystemDismiss();
                            JSONObject jObject = new JSONObject(result);
                            String msg = jObject.getString("msg");
                            String code = jObject.getString("code");
                            // Only code "1" counts as success; every other code shows msg as a
                            // long toast.
                            if (code.equals("1")) {
                                JSONObject jsonObject=jObject.getJSONObject("data");
                                // recordID is required even in modes that do not use it. If it is
                                // absent, getString throws and the JSONException is only printed,
                                // so no screen opens and no message shows.
                                String recordID=jsonObject.getString("recordID");
                                // btType is the method parameter captured by the inner class; Java
                                // allows this because it is never reassigned.
                                if (btType.equals("1")) {
                                    ActivityUtils.toNewActivity(currentContext, TaskMessageActivity.class,"recordID",recordID);
                                }
                                else if (btType.equals("2")) {
                                    ActivityUtils.toNewActivity(currentContext, TaskReleaseListActivity.class);
                                }
                                else{
                                    Toast.makeText(currentContext, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(currentContext, msg, Toast.LENGTH_LONG).show();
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
