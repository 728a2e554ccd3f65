/*
 * Collects an installation task in a form and publishes it to the server. onCreate reads the user
 * ids from the fragment arguments, and onCreateView inflates the layout, asks the server for a
 * default contact, phone and order number, then wires every widget. Tapping submit runs
 * submitOrder, which checks the fields in a fixed order and posts them. Both network callbacks
 * report back only through handler message codes, which update the UI on the handler's thread. On
 * a success reply doPush sends a city push request, opens the delivered-order screen and closes
 * the host activity.
 */
package com.valronor.eenterprise.activity.publishtask;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.utils.ActivityUtils;
import com.valronor.eenterprise.utils.CityPickerUtils;
import com.valronor.eenterprise.utils.HttpUtils;
import com.valronor.eenterprise.utils.JsonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类:发布任务
 **/
public class PublishTaskFragment extends Fragment {

    /**
     * Read from the "userid" argument and sent with every request and to every activity opened
     * from here.
     */
    private String userId;//用户Id
    private String masterType;//用户主类型
    private String userIdType;//用户子类型
    /**
     * Set only by the reply in getDataFromServer, so it stays null until that reply arrives and is
     * sent as null if the user submits or uploads first.
     */
    private String orderNo;//订单编号
    private EditText oneContactET;//第一步 联系人
    private EditText twoPhoneET;//第二步 联系电话
    private TextView threeDateTV;//第三步 安装日期
    private Spinner fourTypeSp;//第四步 安装类型
    private Button fiveAddressBT;//第五步 安装地址
    private EditText sixMoneyET;//第六步 投标价格
    private EditText sevenNeedsET;//第七步 安装需求说明
    private Button submitBT;//第八步 提交发布任务
    /**
     * contact and phone are first filled from the server reply for display, then overwritten from
     * the inputs in submitOrder before they are sent.
     */
    private String contact = null;//联系人
    private String phone = null;//电话
    private String installDate = null;//安装日期
    private String selectType = null;//安装类型
    private String address = null;//安装地址
    /**
     * money and needs start as "0" but submitOrder always replaces both before building the
     * request, so these defaults are never sent.
     */
    private String money = "0";//投标价格
    private String needs = "0";//安装需求
    private String[] typeDatas = null;//安装类型数组
    /**
     * selectCity and province stay empty until the city picker returns; submitOrder refuses to
     * send while either is empty.
     */
    private String selectCity = "";//选择的城市
    private String province = "";//省份
    /**
     * Message codes: -1 means a request failed or a reply could not be parsed, 0 means the contact
     * defaults arrived, 1 means the server accepted the order, and 2 means the server rejected it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every code so the progress dialog never stays open; dialog is null until
            // the first submit, hence the null check.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Once the fragment has no activity, toasts and view updates are skipped, but code 1
            // still reaches doPush so the city push request is sent; doPush checks the activity
            // again before navigating.
            if (getActivity() == null && msg.what != 1) {//已离开本界面，不再提示
                return true;
            }
            switch (msg.what) {
                case -1:
                    Toast.makeText(getContext(), "请求服务器失败", Toast.LENGTH_SHORT).show();
                    break;
                case 0://第一步获得联系人与电话
                    // An empty value from the server leaves the field alone, so whatever the user
                    // has already typed is kept.
                    if (!TextUtils.isEmpty(contact)) {
                        oneContactET.setText(contact);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        twoPhoneET.setText(phone);
                    }
                    break;
                case 1://第九步 提交发布任务 服务器返回成功
                    doPush();
                    break;
                case 2:
                    Toast.makeText(getContext(), "对不起，订单发布失败！", Toast.LENGTH_SHORT).show();
                    break;

            }
            return true;
        }
    });

    /**
     * A new dialog is created on each submit press but shown only after all checks pass.
     */
    private ProgressDialog dialog;
    private View view;
    private EditText company, brand, shop;//代表公司、品牌名称、店铺名称
    private Spinner installHeight, climbTool, certificate;//安装高度、爬梯工具、证书办理
    private String companyName, brandName, shopName, selectHeight, selectTool, selectCertificate;//代表公司、品牌名称、店铺名称、安装高度、爬梯工具、证书办理
    private String browseType,parentID;
    private ImageView tipAddress,tipPrice;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取Activity传送过来的基本参数

        Bundle bundle = getArguments();
        // The creating activity must supply these argument keys; a missing key leaves the field
        // null, and that null is then put into requests and extras.
        userId = bundle.getString("userid");
        userIdType = bundle.getString("useridtype");
        masterType = bundle.getString("masterType");
        browseType = bundle.getString("Browsetype");
        parentID = bundle.getString("ParentID");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_publish_task, container, false);
        // The request starts before the views exist, but its reply reaches the UI through handler.
        // That handler runs on this same thread only after onCreateView returns, so oneContactET
        // and twoPhoneET are set by then.
        getDataFromServer();
        initView();

        return view;
    }

    /**
     * 获取第一步数据
     */
    private void getDataFromServer() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        // Same endpoint as the submit request, but with only userid and no action, which fetches
        // the defaults. The returned request URL is only logged.
        String requestUrl = HttpUtils.sendPostRequest("http://www.app.example/enterprise_android/OrderDelivery.asp",
                map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = JsonUtils.getResponse(response);
                        try {
                            // getString throws when a key is missing, so fields read before the
                            // missing key keep their new values, later ones stay unchanged, and
                            // code -1 shows the failure toast.
                            JSONObject jsonObject = new JSONObject(result);
                            contact = jsonObject.getString("contact");
                            phone = jsonObject.getString("phone");
                            orderNo = jsonObject.getString("orderNo");
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(-1);
                            e.printStackTrace();
                        }

                    }
                });
        Log.e("获取企业信息",requestUrl);
    }

    /**
     * 初始化顺序模块
     */
    private void initView() {
        oneContactET = (EditText) view.findViewById(R.id.onecontact_et_in_orderdelivery);
        // Only input hints are styled here; the fields start empty, and submitOrder treats empty
        // text as unfilled.
        setHintStyle(oneContactET, "(点击输入联系人)");
        twoPhoneET = (EditText) view.findViewById(R.id.twophone_et_in_orderdelivery);
        setHintStyle(twoPhoneET, "(点击输入联系电话)");
        threeDateTV = (TextView) view.findViewById(R.id.threedate_tv_in_orderdelivery);
        setHintStyle(threeDateTV, "(点击选择日期)");
        threeDateTV.setOnClickListener((view) -> showTimeSelector());
        fourTypeSp = (Spinner) view.findViewById(R.id.fourtype_sp_in_orderdelivery);
        // The chosen entry is sent as-is as installtype, so these strings must match what the
        // server expects.
        typeDatas = new String[]{"户外广告类", "POP安装", "道具展示类", "标识类", "人工类", "货架", "照明类", "地板类", "墙纸类"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, typeDatas);
        typeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        fourTypeSp.setAdapter(typeAdapter);
        fiveAddressBT = (Button) view.findViewById(R.id.fiveaddress_bt_in_orderdelivery);
        // The picker result must contain at least one comma: for example "ProvinceA,CityB" gives
        // province ProvinceA and city CityB. The full result also becomes the button text, which
        // submitOrder sends as the address.
        fiveAddressBT.setOnClickListener((view)->{
            CityPickerUtils.showSelfCityPicker(getContext(), new CityPickerUtils.SelectChangeListener() {
                @Override
                public void onSelectChange(String result) {
                    String[] strings = result.split(",");
                    province = strings[0];
                    selectCity = strings[1];
                    fiveAddressBT.setText(result);
                }
            });
        });
        sixMoneyET = (EditText) view.findViewById(R.id.sixmoney_et_in_orderdelivery);
        setHintStyle(sixMoneyET, "(点击输入价格)");
        sevenNeedsET = (EditText) view.findViewById(R.id.sevenneeds_et_in_orderdelivery);
        submitBT = (Button) view.findViewById(R.id.submit_bt_in_orderdelivery);
        submitBT.setOnClickListener((view)->submitOrder());
        //补充信息
        company = (EditText) view.findViewById(R.id.company);
        setHintStyle(company, "(点击输入代表的公司)");
        brand = (EditText) view.findViewById(R.id.brandName);
        setHintStyle(brand, "(点击输入品牌名称)");
        shop = (EditText) view.findViewById(R.id.shopName);
        setHintStyle(shop, "(点击输入店铺名称)");
        installHeight = (Spinner) view.findViewById(R.id.install_height);
        // datas is given a new array for each spinner, so each adapter keeps its own list.
        String datas[] = new String[]{"3米以下", "3米以上"};
        ArrayAdapter<String> heightAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, datas);
        heightAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        installHeight.setAdapter(heightAdapter);
        climbTool = (Spinner) view.findViewById(R.id.climb_tool);
        datas = new String[]{"师傅自带", "店家提供"};
        ArrayAdapter<String> toolAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, datas);
        toolAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        climbTool.setAdapter(toolAdapter);
        certificate = (Spinner) view.findViewById(R.id.certificate);
        datas = new String[]{"需要办理", "不用办理"};
        ArrayAdapter<String> certificateAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, datas);
        certificateAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        certificate.setAdapter(certificateAdapter);
        tipAddress = view.findViewById(R.id.help_address);
        tipPrice = view.findViewById(R.id.help_price);

        //显示详细说明
        tipAddress.setOnClickListener((v)->{
            // Each tap builds a new popup from the shared tip layout and shows it below the tapped
            // icon.
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tip_popwindow, null);
            TextView tip = popupView.findViewById(R.id.text_view);
            tip.setText(R.string.tip_address);
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(tipAddress);

        });

        tipPrice.setOnClickListener((v)->{
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tip_popwindow, null);
            TextView tip = popupView.findViewById(R.id.text_view);
            tip.setText(R.string.tip_price);
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(tipPrice);
        });

        //点击上传效果图
        view.findViewById(R.id.effectpicture).setOnClickListener((v)->{
            // Passes orderNo as it stands at tap time, which is null if the defaults reply has not
            // arrived.
            ActivityUtils.toNewActivity(getContext(),UploadPhotoActivity.class,"userId",userId,"orderNo",orderNo);
        });
    }

    /**
     * 提交按钮事件,第八步 提交发布任务
     */
    private void submitOrder() {
        // The order of checks is contact, phone presence, phone pattern, date, city and province,
        // price, company, brand and shop. The first failure shows a toast and returns without
        // sending anything.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("任务正在发布中···");
        contact = oneContactET.getText().toString();
        if (contact.equals("")) {
            Toast.makeText(getActivity(), "请输入联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        phone = twoPhoneET.getText().toString();
        if (phone.equals("")) {
            Toast.makeText(getActivity(), "请输入联系人电话", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isMobileNO(phone)) {
            Toast.makeText(getActivity(), "请输入11位正确电话", Toast.LENGTH_SHORT).show();
            return;
        }
        // The text stays empty until a date is picked, because the prompt is only a hint.
        installDate = threeDateTV.getText().toString();
        if(TextUtils.isEmpty(installDate)) {
            Toast.makeText(getContext(),"请输入安装时间",Toast.LENGTH_SHORT).show();
            return;
        }
        // Never null here, because every spinner adapter has entries and one is always selected.
        selectType = (String) fourTypeSp.getSelectedItem();
        address = fiveAddressBT.getText().toString();
        // Checks the picker's parsed parts rather than the button text. With a city chosen, the
        // button text can be empty only if it was cleared, and then "地址不详" is sent instead.
        if ((selectCity == null || "".equals(selectCity)) ||
                (province == null || "".equals(province))) {
            Toast.makeText(getActivity(),"请输入详细地址",Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (address.equals("")) { address = "地址不详";}
        }
        // Only emptiness is checked; the price text is sent unparsed.
        money = sixMoneyET.getText().toString();
        if (money.equals("")) {
            Toast.makeText(getActivity(), "请输入价格", Toast.LENGTH_SHORT).show();
            return;
        }
        needs = sevenNeedsET.getText().toString();
        // An empty description is replaced by "无特殊要求" and never blocks submission.
        if(needs.equals("")) {
            needs = "无特殊要求";
        }

        //补充信息
        companyName = company.getText().toString();
        if(companyName.equals("")) {
            Toast.makeText(getActivity(), "请输入代表公司名称", Toast.LENGTH_SHORT).show();
            return;
        }
        brandName = brand.getText().toString();
        if(brandName.equals("")) {
            Toast.makeText(getActivity(), "请输入品牌名称", Toast.LENGTH_SHORT).show();
            return;
        }
        shopName = shop.getText().toString();
        if(shopName.equals("")) {
            Toast.makeText(getActivity(), "请输入店铺名称", Toast.LENGTH_SHORT).show();
            return;
        }
        selectHeight = (String) installHeight.getSelectedItem();
        selectTool = (String) climbTool.getSelectedItem();
        selectCertificate = (String) certificate.getSelectedItem();
        // Reached only when every check passed, so the dialog is never left showing after a toast
        // return; the handler dismisses it when the reply arrives.
        dialog.show();

        //获取所有参数
        Map<String, String> map = new HashMap<>();
        // The keys must match the server's parameter names exactly, including their spelling and
        // letter case.
        map.put("userid", userId);
        map.put("useridtype", userIdType);
        map.put("orderNo", orderNo);//订单编号
        map.put("masterType", masterType);//用户主类型
        map.put("city", selectCity);//选择的城市
        map.put("province", province);//选择的省份
        map.put("contact", contact);//联系人
        map.put("installtime", installDate);//安装时间
        map.put("installtype", selectType);//安装类型
        map.put("installaddress", address);//安装地址
        map.put("installrequire", needs);//安装要求
        //补充信息
        map.put("company", companyName);//代表公司名称
        map.put("BrandName", brandName);//品牌名称
        map.put("ShopName", shopName);//店铺名称
        map.put("installHeight", selectHeight);//安装高度
        map.put("climbTool", selectTool);//爬梯工具
        map.put("certifacate", selectCertificate);//证书办理
        //补充信息到此为止
        map.put("phone", phone);//联系电话
        map.put("installprice", money);//安装价格
        map.put("action", "submit");

        //发送post请求
        String requestUrl = HttpUtils.sendPostRequest("http://www.app.example/enterprise_android/OrderDelivery.asp",
                map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = JsonUtils.getResponse(response);
                        Log.e("result", result);
                        // Only a body of exactly "ok" counts as success; any other text, including
                        // JSON or whitespace, leads to code 2.
                        if ("ok".equals(result)) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }

                    }
                });
        Log.e("发布任务",requestUrl);
    }

    /**
     * 第九步 提交发布任务 服务器返回成功
     */
    private void doPush() {

        // Sends the same user ids and the chosen city with action "delivery"; the empty callbacks
        // ignore the result, so navigation never waits for or depends on this request.
        Map<String,String> params = new HashMap<>();
        params.put("userid",userId);
        params.put("useridtype",userIdType);
        params.put("action","delivery");
        params.put("city",selectCity);
        //给这个城市推送消息
        HttpUtils.sendPostRequest("http://www.app.example/enterprise_android/jpush.asp", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
        // handler still forwards code 1 after the fragment leaves its activity, so this check
        // stops the jump to the next screen.
        if (getActivity() == null) {//已离开本界面，不再跳转
            return;
        }
        // Extras are given as alternating key and value pairs. finish then closes the form's
        // activity so Back does not return to a submitted form.
        ActivityUtils.toNewActivity(getContext(), OrderDeliveriedActivity.class,
                "userId",userId,
                "city",selectCity,
                "orderNo",orderNo,
                "userIdType",userIdType);
        getActivity().finish();
    }

    /**
     * 显示时间选择器
     */
    private void showTimeSelector() {
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // The upper limit keeps today's month, day and time and moves only the year forward by 20,
        // so only dates from now up to that point can be picked.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.YEAR,calendar.get(Calendar.YEAR)+20);
        TimePickerView pvCustomTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                //Date转String
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
                // Written as four-digit year, two-digit month and two-digit day with the Chinese
                // unit characters, and submitOrder sends this text unchanged as installtime.
                String format = simpleDateFormat.format(date);
                threeDateTV.setText(format);
            }
        })
                .setRangDate(calendar,calendar2)
                .build();
        pvCustomTime.show();
    }


    private void setHintStyle(TextView tv, String hintStr) {
        // Sets the keyboard action to Done and wraps the whole hint in an 11sp span, so the hint
        // shows smaller than the typed text.
        tv.setImeOptions(EditorInfo.IME_ACTION_DONE);
        SpannableString ss = new SpannableString(hintStr);// 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);// 设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setHint(new SpannedString(ss)); //将ss放进去
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: a 1, then 3 to 9, then eight more digits. For a second digit
        // of 5, the third must be a digit other than 4, so a 154 prefix fails while 150 to 153 and
        // 155 to 159 pass.
        String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        // matches tests the whole string, so leading or trailing spaces make the number fail.
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

}
