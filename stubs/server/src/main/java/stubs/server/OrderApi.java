package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * 后台服务替身的订单接口（订单列表、订单详情、订单图片）和安装统计接口（品牌列表、
 * 品牌按施工状态的统计、品牌订单列表）。订单在 data.json 的 orders 段，施工状态在 installStates 段。
 */
public final class OrderApi {

    /** 普通行的文字颜色 */
    static final String TEXT_COLOR = "#333333";

    private OrderApi() {
    }

    static void register(final Backend b) {
        b.on(r -> orderList(b, r), "/Interface_App/orderUnfinishedDetail2.asp");
        b.on(r -> brandOrderList(b, r), "/Interface/orderUnfinishedDetail1.asp");
        b.on(r -> orderDetail(b, r), "/Interface/orderTaskUnfinishedDetail1.asp");
        b.on(r -> orderPicture(b, r), "/Interface/orderPicture.asp");
        b.on(r -> brandList(b, r), "/Interface/brand.asp");
        b.on(r -> brandProject(b, r), "/Interface/BrandProject.asp");
    }

    // ---------------------------------------------------------------- 公用（别的接口组也可用）

    /**
     * 用户能看到的订单：Browsetype 为 "1" 时看整个主账号下的订单（订单的 ParentID 是主账号，
     * 主账号为用户的 ParentID，ParentID 为空或 "0" 时是用户自己），否则只看自己的（订单的 userid）。
     */
    public static List<JSONObject> scoped(Backend b, JSONObject user) {
        String userid = user.optString("userid");
        String parent = user.optString("ParentID");
        String root = parent.isEmpty() || parent.equals("0") ? userid : parent;
        boolean all = user.optString("Browsetype").equals("1");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : Paging.sortedById(b.list("orders"), "recordID")) {
            if (o.optString("userid").equals(userid) || (all && o.optString("ParentID").equals(root))) {
                out.add(o);
            }
        }
        return out;
    }

    /** 未完成：施工中、待审核、不通过（1–3） */
    public static boolean unfinished(JSONObject order) {
        String s = order.optString("InstallState");
        return s.equals("1") || s.equals("2") || s.equals("3");
    }

    /** installStates 段中该状态的项（InstallState、title、color），没有时给一个以编号为名的 */
    public static JSONObject stateInfo(Backend b, String state) {
        JSONObject s = b.find("installStates", "InstallState", state);
        return s != null ? s : Backend.json("InstallState", state, "title", state, "color", TEXT_COLOR);
    }

    /** 列表中的一行：recordID、InstallState 和 resultarr（title、color、icon） */
    public static JSONObject row(Backend b, JSONObject o) {
        JSONObject state = stateInfo(b, o.optString("InstallState"));
        JSONArray lines = new JSONArray();
        lines.put(line("订单号：" + o.optString("orderno"), TEXT_COLOR));
        lines.put(line("品牌：" + o.optString("Brand"), TEXT_COLOR));
        lines.put(line("门店：" + o.optString("shop"), TEXT_COLOR));
        lines.put(line("安装日期：" + o.optString("InstallDate"), TEXT_COLOR));
        lines.put(line("状态：" + state.optString("title"), state.optString("color")));
        return Backend.json(
                "recordID", o.optString("recordID"),
                "orderno", o.optString("orderno"),
                "InstallState", o.optString("InstallState"),
                "resultarr", lines);
    }

    static JSONObject line(String title, String color) {
        return Backend.json("title", title, "color", color, "icon", "");
    }

    /** 回复一页订单行 */
    private static void replyRows(Backend b, Req r, List<JSONObject> orders, Predicate<JSONObject> filter)
            throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject o : Paging.page(b, orders, "recordID", r.param("lastid"), filter)) {
            data.put(row(b, o));
        }
        r.ok("", data);
    }

    /** 下单年月过滤：CreateDate 以 yyyy-MM 开头 */
    private static boolean inMonth(JSONObject o, String year, String month) {
        try {
            String ym = String.format(Locale.ROOT, "%04d-%02d", Integer.parseInt(year.trim()),
                    Integer.parseInt(month.trim()));
            return o.optString("CreateDate").startsWith(ym);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- 接口

    /**
     * 订单页：InstallState（0 全部未完成，1–3 该状态），datetype（0 全部，1 安装日期已过，
     * 2 在三天之后，3 今天起三天内），searchStr（GBK，在订单号、品牌、门店、地址、联系人中找），lastid 分页。
     */
    private static void orderList(Backend b, Req r) throws Exception {
        JSONObject user = b.needUser(r);
        if (user == null) {
            return;
        }
        final String state = r.param("InstallState");
        final String dateType = r.param("datetype");
        final String search = r.gbk("searchStr").trim();
        final String today = Backend.today(0);
        final String in3 = Backend.today(3);
        replyRows(b, r, scoped(b, user), o -> {
            if (state.isEmpty() || state.equals("0") ? !unfinished(o) : !o.optString("InstallState").equals(state)) {
                return false;
            }
            String date = o.optString("InstallDate");
            switch (dateType) {
                case "1":
                    if (date.compareTo(today) >= 0) return false;
                    break;
                case "2":
                    if (date.compareTo(in3) <= 0) return false;
                    break;
                case "3":
                    if (date.compareTo(today) < 0 || date.compareTo(in3) > 0) return false;
                    break;
                default:
                    break;
            }
            if (search.isEmpty()) {
                return true;
            }
            for (String f : new String[]{"orderno", "Brand", "shop", "address", "contact"}) {
                if (o.optString(f).contains(search)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** 品牌订单列表：CreateYear、CreateMonth、Brand（GBK）、InstallState（0 或空为全部），lastid 分页 */
    private static void brandOrderList(Backend b, Req r) throws Exception {
        JSONObject user = b.needUser(r);
        if (user == null) {
            return;
        }
        final String year = r.param("CreateYear");
        final String month = r.param("CreateMonth");
        final String brand = r.gbk("Brand");
        final String state = r.param("InstallState");
        replyRows(b, r, scoped(b, user), o -> inMonth(o, year, month)
                && (brand.isEmpty() || o.optString("Brand").equals(brand))
                && (state.isEmpty() || state.equals("0") || o.optString("InstallState").equals(state)));
    }

    /**
     * 订单详情：p_id。listDetail 为抬头行，listRequire 为要求（icon 为要求图，orderRequire 为 title/value 行）。
     */
    private static void orderDetail(Backend b, Req r) throws Exception {
        JSONObject o = b.find("orders", "recordID", r.param("p_id"));
        if (o == null) {
            r.fail("订单不存在");
            return;
        }
        JSONObject state = stateInfo(b, o.optString("InstallState"));
        JSONArray detail = new JSONArray();
        detail.put(line("订单号：" + o.optString("orderno"), TEXT_COLOR));
        detail.put(line("品牌：" + o.optString("Brand"), TEXT_COLOR));
        detail.put(line("门店：" + o.optString("shop"), TEXT_COLOR));
        detail.put(line("状态：" + state.optString("title"), state.optString("color")));

        JSONArray require = new JSONArray();
        require.put(value("安装类型", o.optString("InstallType")));
        require.put(value("安装地址", o.optString("address")));
        require.put(value("联系人", o.optString("contact")));
        require.put(value("联系电话", o.optString("contactPhone")));
        require.put(value("下单日期", o.optString("CreateDate")));
        require.put(value("安装日期", o.optString("InstallDate")));
        JSONArray extra = o.optJSONArray("require");
        for (int i = 0; extra != null && i < extra.length(); i++) {
            JSONObject x = extra.optJSONObject(i);
            require.put(value(x.optString("title"), x.optString("value")));
        }
        r.ok("", Backend.json(
                "listDetail", detail,
                "listRequire", Backend.json("icon", b.fileUrl(o.optString("requireImg")), "orderRequire", require)));
    }

    private static JSONObject value(String title, String value) {
        return Backend.json("title", title, "value", value, "color", TEXT_COLOR, "icon", "");
    }

    /** 订单图片：recordID；三组 imagsarr、imagsarr1、imagsarr2，每张 images（原图）、text、thumbnail（缩略图） */
    private static void orderPicture(Backend b, Req r) throws Exception {
        JSONObject o = b.find("orders", "recordID", r.param("recordID"));
        if (o == null) {
            r.fail("订单不存在");
            return;
        }
        JSONObject data = new JSONObject();
        for (String group : new String[]{"imagsarr", "imagsarr1", "imagsarr2"}) {
            Backend.put(data, group, pictures(b, o.optJSONArray(group)));
        }
        r.ok("", data);
    }

    /** 状态中的图片项（file、text）换成回复的 images、text、thumbnail */
    public static JSONArray pictures(Backend b, JSONArray list) {
        JSONArray out = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject p = list.optJSONObject(i);
            String file = p.optString("file");
            out.put(Backend.json("images", b.fileUrl(file), "text", p.optString("text"),
                    "thumbnail", b.thumbUrl(file)));
        }
        return out;
    }

    /** 品牌列表：CreateYear、CreateMonth 那个月范围内有订单的品牌，Brand（GBK）为名称中的搜索词 */
    private static void brandList(Backend b, Req r) throws Exception {
        JSONObject user = b.needUser(r);
        if (user == null) {
            return;
        }
        String search = r.gbk("Brand").trim();
        List<JSONObject> orders = scoped(b, user);
        JSONArray data = new JSONArray();
        JSONArray brands = b.list("brands");
        for (int i = 0; i < brands.length(); i++) {
            JSONObject brand = brands.optJSONObject(i);
            String name = brand.optString("name");
            if (!name.contains(search)) {
                continue;
            }
            int num = 0;
            for (JSONObject o : orders) {
                if (o.optString("Brand").equals(name) && inMonth(o, r.param("CreateYear"), r.param("CreateMonth"))) {
                    num++;
                }
            }
            if (num > 0) {
                data.put(Backend.json("title", name, "color", brand.optString("color", TEXT_COLOR),
                        "icon", b.fileUrl(brand.optString("icon")), "num", String.valueOf(num)));
            }
        }
        r.ok("", data);
    }

    /** 品牌统计：CreateYear、CreateMonth、Brand（GBK）那个月范围内的订单按施工状态计数 */
    private static void brandProject(Backend b, Req r) throws Exception {
        JSONObject user = b.needUser(r);
        if (user == null) {
            return;
        }
        String brand = r.gbk("Brand");
        List<JSONObject> orders = scoped(b, user);
        JSONArray data = new JSONArray();
        JSONArray states = b.list("installStates");
        for (int i = 0; i < states.length(); i++) {
            JSONObject s = states.optJSONObject(i);
            int num = 0;
            for (JSONObject o : orders) {
                if (o.optString("Brand").equals(brand) && inMonth(o, r.param("CreateYear"), r.param("CreateMonth"))
                        && o.optString("InstallState").equals(s.optString("InstallState"))) {
                    num++;
                }
            }
            data.put(Backend.json("title", s.optString("title"), "color", s.optString("color"),
                    "num", String.valueOf(num), "InstallState", s.optString("InstallState")));
        }
        r.ok("", data);
    }
}
