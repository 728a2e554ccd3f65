package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 后台服务替身的另一版本接口（enterprise_android）：发布任务（预填联系人与订单编号、提交）、推送给该城市的
 * 师傅、发布完成（已通知的师傅数）、上传效果图、可指派的师傅与指派、任务的效果图与完工图。
 * 发布的任务在 data.json 的 publishedTasks 段（masterid 为空时待指派；finishedPictures 为完工图
 * [{file,text}]），效果图在 effectPictures 段（orderNo、userid、file），推送记录在 pushes 段。
 * 师傅取 masters 段，所在城市（city 以任务的城市开头）即推送与可指派的范围。
 * 表单参数为 GBK 编码（utils.HttpUtils.sendPostRequest）；回复除 orderPicture.asp 外都是 GBK 文本。
 */
final class PublishApi {

    private PublishApi() {
    }

    static void register(final Backend b) {
        b.on(r -> orderDelivery(b, r), "/enterprise_android/OrderDelivery.asp");
        b.on(r -> push(b, r), "/enterprise_android/jpush.asp");
        b.on(r -> releaseComplete(b, r), "/enterprise_android/releaseComplete.asp");
        b.on(r -> upEffectPic(b, r), "/enterprise_android/UpEffectPic.asp");
        b.on(r -> taskAssign(b, r), "/enterprise_android/TaskAssign.asp");
        b.on(r -> assign(b, r), "/enterprise_android/Assign.asp");
        b.on(r -> orderPicture(b, r), "/enterprise_android/orderPicture.asp");
    }

    /** 城市里的师傅 */
    private static JSONArray mastersIn(Backend b, String city) {
        JSONArray result = new JSONArray();
        JSONArray masters = b.list("masters");
        for (int i = 0; i < masters.length(); i++) {
            JSONObject m = masters.optJSONObject(i);
            if (!city.isEmpty() && m.optString("city").startsWith(city)) {
                result.put(m);
            }
        }
        return result;
    }

    /** 该用户最近发布的任务，没有时 null */
    private static JSONObject latestTask(Backend b, String userid) {
        JSONObject latest = null;
        JSONArray tasks = b.list("publishedTasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.optJSONObject(i);
            if (t.optString("userid").equals(userid)
                    && (latest == null || Integer.parseInt(t.optString("id")) > Integer.parseInt(latest.optString("id")))) {
                latest = t;
            }
        }
        return latest;
    }

    // ---------------------------------------------------------------- 发布任务

    /** 无 action：用户的联系人、电话和新订单编号；action=submit：保存任务，答 ok */
    private static void orderDelivery(Backend b, Req r) throws IOException {
        JSONObject user = b.user(r.param("userid"));
        if (user == null) {
            r.gbkText("用户不存在");
            return;
        }
        String nextId = b.nextId("publishedTasks", "id");
        if (!"submit".equals(r.param("action"))) {
            String orderNo = "EO" + Backend.today(0).replace("-", "") + nextId;
            r.gbkText(Backend.json("contact", user.optString("username"), "phone", user.optString("phone"),
                    "orderNo", orderNo).toString());
            return;
        }
        String orderNo = r.param("orderNo");
        if (orderNo.isEmpty() || b.find("publishedTasks", "orderNo", orderNo) != null) {
            r.gbkText("订单编号错误");
            return;
        }
        JSONObject task = Backend.json("id", nextId, "userid", user.optString("userid"), "masterid", "",
                "CreateDate", Backend.today(0), "finishedPictures", new JSONArray());
        String[] fields = {"useridtype", "orderNo", "masterType", "province", "city", "contact", "phone",
                "installtime", "installtype", "installaddress", "installrequire", "company", "BrandName",
                "ShopName", "installHeight", "climbTool", "certifacate", "installprice"};
        for (String field : fields) {
            Backend.put(task, field, r.param(field, "GBK"));
        }
        for (String required : new String[]{"province", "city", "contact", "phone", "installtime", "installprice"}) {
            if (task.optString(required).isEmpty()) {
                r.gbkText("缺少" + required);
                return;
            }
        }
        b.list("publishedTasks").put(task);
        r.gbkText("ok");
    }

    /** action=delivery：给城市里的师傅推送新任务，记下推送的人数 */
    private static void push(Backend b, Req r) throws IOException {
        String city = r.param("city", "GBK");
        int count = mastersIn(b, city).length();
        b.list("pushes").put(Backend.json("userid", r.param("userid"), "action", r.param("action"),
                "city", city, "count", String.valueOf(count), "time", Backend.now()));
        r.gbkText("ok");
    }

    /** 用户最近发布的任务已通知的师傅数（该任务城市里的师傅） */
    private static void releaseComplete(Backend b, Req r) throws IOException {
        JSONObject task = latestTask(b, r.param("userid"));
        int count = task == null ? 0 : mastersIn(b, task.optString("city")).length();
        r.gbkText(Backend.json("sendMessageNo", String.valueOf(count)).toString());
    }

    // ---------------------------------------------------------------- 效果图

    /** 请求体为一张图片，userId、orderNo 在查询串里；不是图片或参数不对时答含“错误”的文字 */
    private static void upEffectPic(Backend b, Req r) throws IOException {
        Req.Upload upload = r.upload();
        if (b.user(r.param("userId")) == null || r.param("orderNo").isEmpty() || upload == null) {
            r.gbkText("错误：参数不完整");
            return;
        }
        String name = b.store(upload);
        if (name.lastIndexOf('.') < 0) {
            r.gbkText("错误：不是图片文件");
            return;
        }
        b.list("effectPictures").put(Backend.json("orderNo", r.param("orderNo"), "userid", r.param("userId"),
                "file", name));
        r.gbkText("上传成功");
    }

    /** 任务的效果图和完工图：原图、缩略图以逗号相连，说明以“,:”相连（UTF-8 JSON） */
    private static void orderPicture(Backend b, Req r) throws IOException {
        JSONObject task = b.find("publishedTasks", "id", r.param("p_id", "GBK"));
        JSONArray effect = new JSONArray();
        JSONArray finished = new JSONArray();
        if (task != null && task.optString("userid").equals(r.param("userid", "GBK"))) {
            JSONArray pictures = b.list("effectPictures");
            for (int i = 0; i < pictures.length(); i++) {
                JSONObject p = pictures.optJSONObject(i);
                if (p.optString("orderNo").equals(task.optString("orderNo"))) {
                    effect.put(Backend.json("file", p.optString("file"), "text", ""));
                }
            }
            JSONArray done = task.optJSONArray("finishedPictures");
            finished = done == null ? finished : done;
        }
        JSONObject reply = new JSONObject();
        putPictures(b, reply, "effectPicSrc", "effectPicSrc1", "effectDescription", effect);
        putPictures(b, reply, "finishedPicSrc", "finishedPicSrc1", "finishedDescription", finished);
        r.json(reply);
    }

    private static void putPictures(Backend b, JSONObject reply, String src, String thumb, String desc, JSONArray pictures) {
        StringBuilder srcs = new StringBuilder();
        StringBuilder thumbs = new StringBuilder();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < pictures.length(); i++) {
            JSONObject p = pictures.optJSONObject(i);
            String sep = i == 0 ? "" : ",";
            srcs.append(sep).append(b.fileUrl(p.optString("file")));
            thumbs.append(sep).append(b.thumbUrl(p.optString("file")));
            texts.append(i == 0 ? "" : ",:").append(p.optString("text"));
        }
        Backend.put(reply, src, srcs.toString());
        Backend.put(reply, thumb, thumbs.toString());
        Backend.put(reply, desc, texts.toString());
    }

    // ---------------------------------------------------------------- 指派

    /** 任务（id、orderno）所在城市里可指派的师傅；已指派的任务没有 */
    private static void taskAssign(Backend b, Req r) throws IOException {
        JSONObject task = b.find("publishedTasks", "id", r.param("id", "GBK"));
        JSONArray result = new JSONArray();
        if (task != null && task.optString("orderNo").equals(r.param("orderno", "GBK"))
                && task.optString("masterid").isEmpty()) {
            JSONArray masters = mastersIn(b, task.optString("city"));
            for (int i = 0; i < masters.length(); i++) {
                JSONObject m = masters.optJSONObject(i);
                result.put(Backend.json("id", m.optString("masterid"), "MasterName", m.optString("name"),
                        "MasterPhone", m.optString("phone")));
            }
        }
        r.gbkText(Backend.json("result", result).toString());
    }

    /** 把订单 orderno 的任务指派给师傅 id：任务待指派且师傅在任务的城市时答 ok */
    private static void assign(Backend b, Req r) throws IOException {
        JSONObject task = b.find("publishedTasks", "orderNo", r.param("orderno", "GBK"));
        JSONObject master = b.find("masters", "masterid", r.param("id", "GBK"));
        if (task == null || master == null || !task.optString("masterid").isEmpty()
                || !master.optString("city").startsWith(task.optString("city"))) {
            r.gbkText("fail");
            return;
        }
        Backend.put(task, "masterid", master.optString("masterid"));
        r.gbkText("ok");
    }
}
