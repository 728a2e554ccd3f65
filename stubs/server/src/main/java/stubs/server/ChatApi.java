package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 后台服务替身的另一版本接口（enterprise_android），第二部分：安装统计的品牌列表与任务列表，群聊
 * （消息列表、发文字/任务卡片、发图片）、群成员、我的订单。
 * 群组在 data.json 的 groups 段（GroupID、GroupName、ownerId、members [{GroupUid、GroupUName、type}]），
 * 消息在 groupMessages 段（id、GroupID、userId、type、messageType 0 文字/1 图片/2 任务卡片、message；
 * 图片消息的 message 为图片存名，应用从 /android/存名 取图）。订单取 orders 段（OrderApi.scoped）。
 * 表单参数为 GBK 编码（utils.HttpUtils.sendPostRequest）；回复都是 GBK 文本。
 */
final class ChatApi {

    private static final Pattern MONTH = Pattern.compile("(\\d{4})年(\\d{1,2})月");

    private ChatApi() {
    }

    static void register(final Backend b) {
        b.on(r -> brandNames(b, r), "/enterprise_android/BrandProjectName.asp");
        b.on(r -> tasks(b, r), "/enterprise_android/orderUnfinishedDetail1.asp");
        b.on(r -> messages(b, r), "/enterprise_android/GroupMessageList.asp");
        b.on(r -> send(b, r), "/enterprise_android/GroupMessage.asp");
        b.on(r -> sendImage(b, r), "/enterprise_android/GroupMessageImg.asp");
        b.on(r -> members(b, r), "/enterprise_android/GroupMemberList.asp");
        b.on(r -> myOrders(b, r), "/enterprise_android/MyOrderList.asp");
        JSONArray messages = b.list("groupMessages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if ("1".equals(m.optString("messageType"))) {
                serveImage(b, m.optString("message"));
            }
        }
    }

    /** 图片消息的图：应用以 /android/存名 取 */
    private static void serveImage(final Backend b, final String name) {
        b.on(r -> r.bytes(b.file(name), "image/" + name.substring(name.lastIndexOf('.') + 1)), "/android/" + name);
    }

    /** 统计月份（yyyy年M月）内下单的订单；月份为空或读不出时不限 */
    private static boolean inMonth(JSONObject order, String month) {
        Matcher m = MONTH.matcher(month);
        if (!m.find()) {
            return true;
        }
        String ym = String.format(Locale.ROOT, "%s-%02d", m.group(1), Integer.parseInt(m.group(2)));
        return order.optString("CreateDate").startsWith(ym);
    }

    // ---------------------------------------------------------------- 安装统计

    /** 品牌列表：userid 那个统计月份（time）有订单的品牌，searchStr 为品牌名中的搜索词 */
    private static void brandNames(Backend b, Req r) throws IOException {
        JSONObject user = b.user(r.param("userid"));
        String month = r.param("time", "GBK");
        String search = r.param("searchStr", "GBK").trim();
        Set<String> brands = new LinkedHashSet<>();
        if (user != null) {
            for (JSONObject o : OrderApi.scoped(b, user)) {
                if (inMonth(o, month) && o.optString("Brand").contains(search)) {
                    brands.add(o.optString("Brand"));
                }
            }
        }
        JSONArray result = new JSONArray();
        for (String brand : brands) {
            result.put(Backend.json("BrandName", brand));
        }
        r.gbkText(Backend.json("result", result).toString());
    }

    /**
     * 任务列表：userId 的订单，按统计月份（time）、status（InstallState，空或 0 为全部）、Brand、
     * city（“省,市”，地址中含该市）和 searchStr（订单号、品牌、门店、地址中）筛选，lastid 分页（0 为第一页）。
     * 第一页没有时答 -1，后面的页没有时答 -2。
     */
    private static void tasks(Backend b, Req r) throws IOException {
        JSONObject user = b.user(r.param("userId"));
        final String month = r.param("time", "GBK");
        final String status = r.param("status");
        final String brand = r.param("Brand", "GBK");
        String location = r.param("city", "GBK");
        final String city = location.substring(location.lastIndexOf(',') + 1);
        final String search = r.param("searchStr", "GBK").trim();
        String lastid = "0".equals(r.param("lastid")) ? "" : r.param("lastid");
        List<JSONObject> orders = user == null ? new ArrayList<JSONObject>() : OrderApi.scoped(b, user);
        List<JSONObject> page = Paging.page(b, orders, "recordID", lastid, o -> inMonth(o, month)
                && (status.isEmpty() || status.equals("0") || o.optString("InstallState").equals(status))
                && (brand.isEmpty() || o.optString("Brand").equals(brand))
                && o.optString("address").contains(city)
                && (o.optString("orderno") + o.optString("Brand") + o.optString("shop") + o.optString("address"))
                .contains(search));
        if (page.isEmpty()) {
            r.gbkText(lastid.isEmpty() ? "-1" : "-2");
            return;
        }
        JSONArray result = new JSONArray();
        for (JSONObject o : page) {
            result.put(Backend.json("p_id", o.optString("recordID"), "shopAddress", o.optString("address"),
                    "TaskName", o.optString("InstallType") + "安装", "BrandName", o.optString("Brand"),
                    "installType", o.optString("InstallType"),
                    "taskStatus", OrderApi.stateInfo(b, o.optString("InstallState")).optString("title"),
                    "FollowUp", new JSONArray()));
        }
        r.gbkText(result.toString());
    }

    // ---------------------------------------------------------------- 群聊

    /** 群组的成员（GroupUid 与 type 都相同），不是成员时 null */
    private static JSONObject member(JSONObject group, String userId, String type) {
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            if (m.optString("GroupUid").equals(userId) && m.optString("type").equals(type)) {
                return m;
            }
        }
        return null;
    }

    /** 群组 GroupID 的消息，按发送先后：userId、type、messageType、message、GroupUName */
    private static void messages(Backend b, Req r) throws IOException {
        JSONObject group = b.find("groups", "GroupID", r.param("GroupID"));
        JSONArray result = new JSONArray();
        List<JSONObject> newestFirst = Paging.sortedById(b.list("groupMessages"), "id");
        for (int i = newestFirst.size() - 1; i >= 0; i--) {
            JSONObject m = newestFirst.get(i);
            if (group != null && m.optString("GroupID").equals(group.optString("GroupID"))) {
                JSONObject sender = member(group, m.optString("userId"), m.optString("type"));
                result.put(Backend.json("userId", m.optString("userId"), "type", m.optString("type"),
                        "messageType", m.optString("messageType"), "message", m.optString("message"),
                        "GroupUName", sender == null ? "" : sender.optString("GroupUName")));
            }
        }
        r.gbkText(Backend.json("result", result).toString());
    }

    /** 存一条消息；群组不存在或发送者不是成员时答 {"result":"no"} */
    private static void store(Backend b, Req r, String messageType, String message) throws IOException {
        JSONObject group = b.find("groups", "GroupID", r.param("groupId"));
        if (group == null || member(group, r.param("userId"), r.param("type")) == null || message.isEmpty()) {
            r.gbkText(Backend.json("result", "no").toString());
            return;
        }
        b.list("groupMessages").put(Backend.json("id", b.nextId("groupMessages", "id"),
                "GroupID", group.optString("GroupID"), "userId", r.param("userId"), "type", r.param("type"),
                "messageType", messageType, "message", message));
        r.gbkText(Backend.json("result", "ok").toString());
    }

    /** 文字（messageType 0）或任务卡片（2）：userId、groupId、type、message */
    private static void send(Backend b, Req r) throws IOException {
        store(b, r, r.param("messageType"), r.param("message", "GBK"));
    }

    /** 图片：请求体为图片，userId、groupId、type 在查询串里 */
    private static void sendImage(Backend b, Req r) throws IOException {
        String name = r.upload() == null ? "" : b.store(r.upload());
        store(b, r, "1", name);
        if (!name.isEmpty()) {
            serveImage(b, name);
        }
    }

    /** 群组 GroupID 的成员：GroupUid、GroupUName、type */
    private static void members(Backend b, Req r) throws IOException {
        JSONObject group = b.find("groups", "GroupID", r.param("GroupID"));
        JSONArray members = group == null ? null : group.optJSONArray("members");
        r.gbkText((members == null ? new JSONArray() : members).toString());
    }

    /** 我的订单：userId 未完成的订单，可作为任务卡片发到群里 */
    private static void myOrders(Backend b, Req r) throws IOException {
        JSONObject user = b.user(r.param("userId"));
        JSONArray result = new JSONArray();
        for (JSONObject o : user == null ? new ArrayList<JSONObject>() : OrderApi.scoped(b, user)) {
            if (OrderApi.unfinished(o)) {
                result.put(Backend.json("p_id", o.optString("recordID"), "shopAddress", o.optString("address"),
                        "TaskName", o.optString("InstallType") + "安装", "BrandName", o.optString("Brand"),
                        "installType", o.optString("InstallType"),
                        "taskStatus", OrderApi.stateInfo(b, o.optString("InstallState")).optString("title"),
                        "shopName", o.optString("shop"),
                        "taskUrl", b.url("/Interface/orderTaskUnfinishedDetail1.asp?p_id=" + o.optString("recordID"))));
            }
        }
        r.gbkText(result.toString());
    }
}
