package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 后台服务替身的快速任务接口：任务发布（安装类型、省市区、默认联系人、发布、修改）、短信通知、
 * 已发布任务列表与取消、申请的师傅列表与指派、支付信息，以及微信支付下单（pay.php，计费替身：
 * 只生成预支付单，从不报告已支付；同一交易单号再次下单答“重复下单”）。
 * 任务在 data.json 的 tasks 段（OrderState "0" 待指派、"1" 已取消、"2" 已指派；paymentState "0" 未支付），
 * 师傅在 masters 段，师傅的申请在 taskApplies 段，短信类型在 smsTypes 段，交易单在 payOrders 段。
 */
final class TaskApi {

    private static final String TEXT_COLOR = OrderApi.TEXT_COLOR;
    private static final String RED = "#E53935";
    private static final String GREEN = "#43A047";
    private static final String GREY = "#9E9E9E";

    private TaskApi() {
    }

    static void register(final Backend b) {
        b.on(r -> installTypes(b, r), "/Interface/installTypeSelect.asp");
        b.on(r -> cities(b, r), "/Interface/city.asp");
        b.on(r -> defaultPerson(b, r), "/Interface/FastOrderDefault.asp");
        b.on(r -> release(b, r), "/Interface/orderreleasesubmit.asp");
        b.on(r -> detail(b, r), "/Interface/FastOrderDetail.asp");
        b.on(r -> edit(b, r), "/Interface/orderreleaseedit.asp");
        b.on(r -> smsTypes(b, r), "/Interface_Service/smsType.asp");
        b.on(r -> sms(b, r), "/Interface_Service/FastOrderSms.asp");
        b.on(r -> taskList(b, r), "/Interface/FastOrderList1.asp");
        b.on(r -> cancel(b, r), "/Interface/FastOrderCancelSubmit.asp");
        b.on(r -> applyList(b, r), "/Interface_Service/FastOrderApplyList1.asp");
        b.on(r -> assign(b, r), "/Interface_Service/FastOrderAssignSubmit.asp");
        b.on(r -> payInfo(b, r), "/interface/FastOrderPey.asp");
        b.on(r -> wechatPay(b, r), "/wechatpay/src/pay.php");
    }

    // ---------------------------------------------------------------- 公用

    /** 该用户发布的任务，没有或不是他的时 null */
    private static JSONObject ownTask(Backend b, String userid, String recordID) {
        JSONObject t = b.find("tasks", "recordID", recordID);
        return t != null && t.optString("userid").equals(userid) ? t : null;
    }

    /** 该任务上该师傅的申请，没有时 null */
    private static JSONObject apply(Backend b, String recordID, String masterid) {
        JSONArray a = b.list("taskApplies");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.optJSONObject(i);
            if (x.optString("recordID").equals(recordID) && x.optString("masterid").equals(masterid)) {
                return x;
            }
        }
        return null;
    }

    /** 任务表单的字段（文字字段调用方按 GBK 编码过）存进任务 */
    private static void putFields(JSONObject t, Req r) {
        Backend.put(t, "Fasttype", r.param("Fasttype"));
        Backend.put(t, "name", r.gbk("name"));
        Backend.put(t, "phone", r.param("phone"));
        Backend.put(t, "installtype", r.gbk("installtype"));
        Backend.put(t, "province", r.gbk("province"));
        Backend.put(t, "city", r.gbk("city"));
        Backend.put(t, "Region", r.gbk("Region"));
        Backend.put(t, "ShopAddress", r.gbk("ShopAddress"));
        Backend.put(t, "InstallPrice", r.param("InstallPrice"));
        Backend.put(t, "InstallDate", r.param("InstallDate"));
    }

    private static String address(JSONObject t) {
        return (t.optString("province") + " " + t.optString("city") + " " + t.optString("Region") + " "
                + t.optString("ShopAddress")).trim().replaceAll(" +", " ");
    }

    private static String releaseType(String fasttype) {
        switch (fasttype) {
            case "0":
                return "草稿";
            case "1":
                return "已发布（短信通知师傅）";
            default:
                return "已发布";
        }
    }

    private static String stateTitle(String state) {
        switch (state) {
            case "1":
                return "已取消";
            case "2":
                return "已指派";
            default:
                return "待指派";
        }
    }

    private static String stateColor(String state) {
        switch (state) {
            case "1":
                return GREY;
            case "2":
                return GREEN;
            default:
                return RED;
        }
    }

    /** 已发布列表的一行：recordID、OrderState、paymentState 和 resultarr（title、color、icon） */
    private static JSONObject taskRow(Backend b, JSONObject t) {
        String state = t.optString("OrderState");
        JSONArray lines = new JSONArray();
        lines.put(OrderApi.line("任务编号：" + t.optString("recordID"), TEXT_COLOR));
        lines.put(OrderApi.line("安装类型：" + t.optString("installtype"), TEXT_COLOR));
        lines.put(OrderApi.line("安装地址：" + address(t), TEXT_COLOR));
        lines.put(OrderApi.line("安装价格：" + t.optString("InstallPrice") + "元", TEXT_COLOR));
        lines.put(OrderApi.line("安装时间：" + t.optString("InstallDate"), TEXT_COLOR));
        lines.put(OrderApi.line("联系人：" + t.optString("name") + " " + t.optString("phone"), TEXT_COLOR));
        lines.put(OrderApi.line("发布：" + releaseType(t.optString("Fasttype")), TEXT_COLOR));
        if (state.equals("2")) {
            JSONObject m = b.find("masters", "masterid", t.optString("masterid"));
            lines.put(OrderApi.line("安装师傅：" + (m == null ? "" : m.optString("name") + " " + m.optString("phone")),
                    TEXT_COLOR));
        }
        lines.put(OrderApi.line("状态：" + stateTitle(state), stateColor(state)));
        boolean paid = t.optString("paymentState").equals("1");
        lines.put(OrderApi.line("支付状态：" + (paid ? "已支付" : "未支付"), paid ? GREEN : RED));
        return Backend.json(
                "recordID", t.optString("recordID"),
                "OrderState", state,
                "paymentState", t.optString("paymentState"),
                "resultarr", lines);
    }

    /** 申请该任务的师傅，按申请顺序：recordID、OrderState（任务的）、masterid 和 resultarr */
    private static JSONArray applyRows(Backend b, JSONObject t) {
        JSONArray data = new JSONArray();
        JSONArray a = b.list("taskApplies");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.optJSONObject(i);
            if (!x.optString("recordID").equals(t.optString("recordID"))) {
                continue;
            }
            JSONObject m = b.find("masters", "masterid", x.optString("masterid"));
            if (m == null) {
                continue;
            }
            boolean chosen = t.optString("OrderState").equals("2")
                    && t.optString("masterid").equals(m.optString("masterid"));
            JSONArray lines = new JSONArray();
            lines.put(OrderApi.line("师傅：" + m.optString("name"), TEXT_COLOR));
            lines.put(OrderApi.line("电话：" + m.optString("phone"), TEXT_COLOR));
            lines.put(OrderApi.line("所在地：" + m.optString("city"), TEXT_COLOR));
            lines.put(OrderApi.line("已完成安装：" + m.optString("finished") + "单", TEXT_COLOR));
            lines.put(OrderApi.line("报价：" + x.optString("ReportPrice") + "元", RED));
            lines.put(OrderApi.line("申请时间：" + x.optString("ApplyDate"), TEXT_COLOR));
            if (chosen) {
                lines.put(OrderApi.line("已指派该师傅", GREEN));
            }
            data.put(Backend.json(
                    "recordID", t.optString("recordID"),
                    "OrderState", t.optString("OrderState"),
                    "masterid", m.optString("masterid"),
                    "resultarr", lines));
        }
        return data;
    }

    // ---------------------------------------------------------------- 任务发布

    /** 安装类型：userid；data 为 [{InstallationTypeMiddleName}] */
    private static void installTypes(Backend b, Req r) throws Exception {
        if (b.user(r.param("userid")) == null) {
            r.fail("用户不存在");
            return;
        }
        JSONArray data = new JSONArray();
        JSONArray types = b.list("installTypes");
        for (int i = 0; i < types.length(); i++) {
            data.put(Backend.json("InstallationTypeMiddleName", types.optString(i)));
        }
        r.ok("", data);
    }

    /** 省市区：data.cityarr 为省（label、children 为市，市的 children 为区） */
    private static void cities(Backend b, Req r) throws Exception {
        r.ok("", Backend.json("cityarr", b.list("cities")));
    }

    /** 默认联系人：userid；data 为用户的 name、phone */
    private static void defaultPerson(Backend b, Req r) throws Exception {
        JSONObject user = b.user(r.param("userid"));
        if (user == null) {
            r.fail("用户不存在");
            return;
        }
        r.ok("", Backend.json("name", user.optString("username"), "phone", user.optString("phone")));
    }

    /** 发布：userid、Fasttype（0 草稿、1 发布并短信通知、2 发布）和表单字段；data.recordID 为新任务编号 */
    private static void release(Backend b, Req r) throws Exception {
        JSONObject user = b.user(r.param("userid"));
        if (user == null) {
            r.fail("用户不存在");
            return;
        }
        JSONObject t = Backend.json(
                "recordID", b.nextId("tasks", "recordID"),
                "userid", user.optString("userid"),
                "OrderState", "0",
                "paymentState", "0",
                "smsType", "",
                "masterid", "",
                "CreateDate", Backend.now());
        putFields(t, r);
        b.list("tasks").put(t);
        r.ok(r.param("Fasttype").equals("0") ? "草稿已保存" : "发布成功",
                Backend.json("recordID", t.optString("recordID")));
    }

    /** 任务详情（修改任务时填表）：userid、recordID；data 为表单的各字段 */
    private static void detail(Backend b, Req r) throws Exception {
        JSONObject t = ownTask(b, r.param("userid"), r.param("recordID"));
        if (t == null) {
            r.fail("任务不存在");
            return;
        }
        JSONObject data = new JSONObject();
        for (String f : new String[]{"recordID", "Fasttype", "name", "phone", "installtype", "province", "city",
                "Region", "ShopAddress", "InstallPrice", "InstallDate", "OrderState"}) {
            Backend.put(data, f, t.optString(f));
        }
        r.ok("", data);
    }

    /** 修改：userid、recordID 和发布的全部字段；只有待指派的任务能改；data.recordID */
    private static void edit(Backend b, Req r) throws Exception {
        JSONObject t = ownTask(b, r.param("userid"), r.param("recordID"));
        if (t == null) {
            r.fail("任务不存在");
            return;
        }
        if (!t.optString("OrderState").equals("0")) {
            r.fail("该任务" + stateTitle(t.optString("OrderState")) + "，不能修改");
            return;
        }
        putFields(t, r);
        r.ok("修改成功", Backend.json("recordID", t.optString("recordID")));
    }

    // ---------------------------------------------------------------- 短信通知

    /** 短信类型：userid；data 为各类型的文字（按 smsType 顺序） */
    private static void smsTypes(Backend b, Req r) throws Exception {
        if (b.user(r.param("userid")) == null) {
            r.fail("用户不存在");
            return;
        }
        JSONArray data = new JSONArray();
        JSONArray types = b.list("smsTypes");
        for (int i = 0; i < types.length(); i++) {
            JSONObject s = types.optJSONObject(i);
            data.put(s.optString("title") + "（" + s.optString("price") + "元）");
        }
        r.ok("", data);
    }

    /** 选择短信：userid、recordID、smsType；记在任务上（之后支付短信费用） */
    private static void sms(Backend b, Req r) throws Exception {
        JSONObject t = ownTask(b, r.param("userid"), r.param("recordID"));
        if (t == null) {
            r.fail("任务不存在");
            return;
        }
        if (!t.optString("OrderState").equals("0")) {
            r.fail("该任务" + stateTitle(t.optString("OrderState")));
            return;
        }
        JSONObject s = b.find("smsTypes", "smsType", r.param("smsType"));
        if (s == null) {
            r.fail("短信类型不存在");
            return;
        }
        Backend.put(t, "smsType", s.optString("smsType"));
        r.ok("已选择：" + s.optString("title"), null);
    }

    // ---------------------------------------------------------------- 已发布任务

    /** 已发布列表：userid、searchStr（GBK，在编号、安装类型、地址、联系人、电话中找），从新到旧 */
    private static void taskList(Backend b, Req r) throws Exception {
        JSONObject user = b.user(r.param("userid"));
        if (user == null) {
            r.fail("用户不存在");
            return;
        }
        String search = r.gbk("searchStr").trim();
        JSONArray data = new JSONArray();
        for (JSONObject t : Paging.sortedById(b.list("tasks"), "recordID")) {
            if (!t.optString("userid").equals(user.optString("userid"))) {
                continue;
            }
            if (!search.isEmpty()) {
                String text = t.optString("recordID") + "\n" + t.optString("installtype") + "\n" + address(t)
                        + "\n" + t.optString("name") + "\n" + t.optString("phone");
                if (!text.contains(search)) {
                    continue;
                }
            }
            data.put(taskRow(b, t));
        }
        r.ok("", data);
    }

    /** 取消：userid、recordID；待指派的任务改为已取消 */
    private static void cancel(Backend b, Req r) throws Exception {
        JSONObject t = ownTask(b, r.param("userid"), r.param("recordID"));
        if (t == null) {
            r.fail("任务不存在");
            return;
        }
        if (!t.optString("OrderState").equals("0")) {
            r.fail("该任务" + stateTitle(t.optString("OrderState")) + "，不能取消");
            return;
        }
        Backend.put(t, "OrderState", "1");
        r.ok("任务已取消", null);
    }

    // ---------------------------------------------------------------- 师傅

    /** 申请的师傅：recordID */
    private static void applyList(Backend b, Req r) throws Exception {
        JSONObject t = b.find("tasks", "recordID", r.param("recordID"));
        if (t == null) {
            r.fail("任务不存在");
            return;
        }
        r.ok("", applyRows(b, t));
    }

    /** 指派：userid、recordID、masterid（须申请过）；任务改为已指派，data 为申请的师傅列表 */
    private static void assign(Backend b, Req r) throws Exception {
        JSONObject t = ownTask(b, r.param("userid"), r.param("recordID"));
        if (t == null) {
            r.fail("任务不存在");
            return;
        }
        if (!t.optString("OrderState").equals("0")) {
            r.fail("该任务" + stateTitle(t.optString("OrderState")));
            return;
        }
        if (apply(b, t.optString("recordID"), r.param("masterid")) == null) {
            r.fail("该师傅未申请此任务");
            return;
        }
        Backend.put(t, "OrderState", "2");
        Backend.put(t, "masterid", r.param("masterid"));
        r.ok("指派成功", applyRows(b, t));
    }

    // ---------------------------------------------------------------- 支付

    /**
     * 支付信息：userid、recordID、masterid。masterid 为空时付所选短信的费用，否则付该师傅的报价。
     * 同一任务的同一笔费用只开一个交易单号（payOrders 段）。data：InstallPrice、outTradeNo、datelist（文字行）。
     */
    private static void payInfo(Backend b, Req r) throws Exception {
        JSONObject t = ownTask(b, r.param("userid"), r.param("recordID"));
        if (t == null) {
            r.fail("任务不存在");
            return;
        }
        if (!t.optString("OrderState").equals("0")) {
            r.fail("该任务" + stateTitle(t.optString("OrderState")));
            return;
        }
        String masterid = r.param("masterid");
        String kind;
        String price;
        String item;
        if (masterid.isEmpty()) {
            JSONObject s = b.find("smsTypes", "smsType", t.optString("smsType"));
            if (s == null) {
                r.fail("请先选择短信");
                return;
            }
            kind = "sms" + s.optString("smsType");
            price = s.optString("price");
            item = "短信通知：" + s.optString("title");
        } else {
            JSONObject x = apply(b, t.optString("recordID"), masterid);
            JSONObject m = b.find("masters", "masterid", masterid);
            if (x == null || m == null) {
                r.fail("该师傅未申请此任务");
                return;
            }
            kind = "master" + masterid;
            price = x.optString("ReportPrice");
            item = "安装师傅：" + m.optString("name") + " " + m.optString("phone");
        }
        JSONObject order = null;
        JSONArray orders = b.list("payOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.optJSONObject(i);
            if (o.optString("recordID").equals(t.optString("recordID")) && o.optString("kind").equals(kind)) {
                order = o;
            }
        }
        if (order == null) {
            String no = Backend.now().replaceAll("[^0-9]", "")
                    + String.format(Locale.ROOT, "%04d", orders.length() + 1);
            order = Backend.json(
                    "outTradeNo", no,
                    "recordID", t.optString("recordID"),
                    "userid", t.optString("userid"),
                    "kind", kind,
                    "InstallPrice", price,
                    "prepayID", "",
                    "paid", "0",
                    "CreateDate", Backend.now());
            orders.put(order);
        }
        JSONArray lines = new JSONArray();
        lines.put("任务编号：" + t.optString("recordID"));
        lines.put("交易单号：" + order.optString("outTradeNo"));
        lines.put(item);
        lines.put("下单时间：" + order.optString("CreateDate"));
        lines.put("发布时间：" + t.optString("CreateDate"));
        if (!t.optString("InstallDate").isEmpty()) {
            lines.put("安装时间：" + t.optString("InstallDate"));
        }
        lines.put("支付状态：" + (order.optString("paid").equals("1") ? "已支付" : "未支付"));
        r.ok("", Backend.json(
                "InstallPrice", order.optString("InstallPrice"),
                "outTradeNo", order.optString("outTradeNo"),
                "datelist", lines));
    }

    /**
     * 微信支付下单（计费替身）：userid、InstallPrice、outTradeNo。为交易单生成一个预支付单，回复 PayReq 的字段
     * （partnerID、prepayID、nonceStr、timestamp、package、sign，sign 为微信 APP 支付的 MD5 签名）。
     * 从不把交易单标为已支付；同一交易单号再次下单答 code "0"（应用显示“重复下单”）。
     */
    private static void wechatPay(Backend b, Req r) throws Exception {
        JSONObject order = b.find("payOrders", "outTradeNo", r.param("outTradeNo"));
        if (order == null || !order.optString("userid").equals(r.param("userid"))) {
            r.fail("订单不存在");
            return;
        }
        if (!order.optString("InstallPrice").equals(r.param("InstallPrice"))) {
            r.fail("金额不符");
            return;
        }
        if (!order.optString("prepayID").isEmpty()) {
            r.fail("重复下单");
            return;
        }
        JSONObject pay = b.obj("wechatPay");
        String appID = pay.optString("appID");
        String partnerID = pay.optString("partnerID");
        // The prepay id is made up locally from the current time and the trade number, whereas in
        // WeChat Pay's APP flow the prepay id comes back from WeChat's unified-order API; no
        // request goes to WeChat here.
        String prepayID = "wx" + Backend.now().replaceAll("[^0-9]", "") + order.optString("outTradeNo");
        String nonceStr = Backend.md5(prepayID + System.nanoTime());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String pkg = "Sign=WXPay";
        String sign = Backend.md5("appid=" + appID + "&noncestr=" + nonceStr + "&package=" + pkg
                + "&partnerid=" + partnerID + "&prepayid=" + prepayID + "&timestamp=" + timestamp
                + "&key=" + pay.optString("key")).toUpperCase(Locale.ROOT);
        Backend.put(order, "prepayID", prepayID);
        r.ok("", Backend.json(
                "partnerID", partnerID,
                "prepayID", prepayID,
                "nonceStr", nonceStr,
                "timestamp", timestamp,
                "package", pkg,
                "sign", sign));
    }
}
