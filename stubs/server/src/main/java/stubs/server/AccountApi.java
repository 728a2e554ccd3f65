/*
 * Registers one handler per request path on the Backend, plus one per entry of the pages list.
 * Each handler reads parameters from Req, then looks up or changes records in Backend's lists. It
 * answers with ok, fail, status, html or json.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 后台服务替身的账号、首页、公告和个人资料接口（登录、注册、验证码、首页数据、版本检查、
 * 公告列表、个人资料与修改、修改密码、执照图片上传），以及协议等说明页。
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(final Backend b) {
        b.on(r -> login(b, r), "/interface/logincheck1.asp");
        // 注册、修改密码（/Interface/code.asp）和修改资料（/api/code.asp）的验证码
        b.on(r -> code(b, r), "/interface/code.asp", "/api/code.asp");
        b.on(r -> register(b, r), "/interface/register1.asp");
        b.on(r -> mainView(b, r), "/Interface_App/mainview1.asp", "/Interface/mainview1.asp");
        b.on(r -> apk(b, r), "/enterprise_android/apk.asp");
        b.on(r -> noticeList(b, r), "/Interface/NoticeList.asp");
        b.on(r -> noticePage(b, r), "/Interface/NoticeDetail.asp");
        b.on(r -> personalData(b, r), "/Interface_App/personaldata1.asp", "/api/personaldata1.asp");
        b.on(r -> personalDataChange(b, r), "/api/personaldatachange1.asp");
        b.on(r -> changePassword(b, r), "/Interface/ChangePassword1.asp");
        b.on(r -> uploadLicense(b, r), "/Interface/uppic1.asp");
        // 说明页（用户协议、服务协议、隐私政策）：data.json 的 pages 段，按其 path 登记
        JSONArray pages = b.list("pages");
        for (int i = 0; i < pages.length(); i++) {
            final JSONObject page = pages.optJSONObject(i);
            b.on(r -> r.html(html(page.optString("title"), page.optString("text"))), page.optString("path"));
        }
    }

    /** 登录：username 为登录名，password 为 MD5 */
    private static void login(Backend b, Req r) throws Exception {
        JSONObject user = b.find("users", "loginname", r.param("username"));
        if (user == null || !user.optString("password").equalsIgnoreCase(r.param("password"))) {
            r.fail("账号或密码错误");
            return;
        }
        r.ok("登录成功", Backend.json(
                "userid", user.optString("userid"),
                "Browsetype", user.optString("Browsetype"),
                "ParentID", user.optString("ParentID"),
                "version", b.obj("app").optString("latestVersion")));
    }

    /** 发验证码：phoneNo 须为 11 位数字 */
    private static void code(Backend b, Req r) throws Exception {
        String phone = r.param("phoneNo");
        if (!phone.matches("\\d{11}")) {
            r.fail("手机号码不正确");
            return;
        }
        b.sendCode(phone);
        r.ok("验证码已发送，请注意查收", null);
    }

    /** 注册：username、companyname 为 GBK 编码；登录名须未被占用，code 须是发给 phoneNo 的码 */
    private static void register(Backend b, Req r) throws Exception {
        String loginName = r.gbk("username").trim();
        String phone = r.param("phoneNo");
        if (loginName.isEmpty() || r.param("password").isEmpty()) {
            r.fail("账号和密码不能为空");
            return;
        }
        if (b.find("users", "loginname", loginName) != null) {
            r.fail("该账号已被注册");
            return;
        }
        if (!b.checkCode(phone, r.param("code"))) {
            r.fail("验证码错误");
            return;
        }
        b.useCode(phone);
        b.list("users").put(Backend.json(
                "userid", b.nextId("users", "userid"),
                "loginname", loginName,
                "password", r.param("password"),
                "username", loginName,
                "companyname", r.gbk("companyname"),
                "phone", phone,
                "IDNumber", "",
                "BusinessLicense", "",
                "BusinessLicenseImg", "",
                "Browsetype", "1",
                "ParentID", "0"));
        r.ok("注册成功", null);
    }

    /**
     * 首页数据：versionnum（应用版本低于 app.latestVersion 时为 "old"，否则 "new"），
     * acceptnum（范围内施工中的订单数）、overtimenum（范围内未完成且安装日期已过的订单数），
     * Noticearr（最新两条公告）。userid 为空时只有版本信息；找不到用户时 code 0。
     */
    private static void mainView(Backend b, Req r) throws Exception {
        String latest = b.obj("app").optString("latestVersion");
        String version = r.param("version");
        String versionnum = !version.isEmpty() && !latest.isEmpty()
                && Backend.compareVersion(version, latest) < 0 ? "old" : "new";
        JSONObject data = Backend.json("versionnum", versionnum, "version", latest,
                "acceptnum", "0", "overtimenum", "0", "Noticearr", new JSONArray());
        String userid = r.param("userid");
        if (!userid.isEmpty()) {
            JSONObject user = b.user(userid);
            if (user == null) {
                r.fail("用户不存在");
                return;
            }
            int accept = 0;
            int overtime = 0;
            String today = Backend.today(0);
            for (JSONObject o : OrderApi.scoped(b, user)) {
                String state = o.optString("InstallState");
                if (state.equals("1")) {
                    accept++;
                }
                if (OrderApi.unfinished(o) && o.optString("InstallDate").compareTo(today) < 0) {
                    overtime++;
                }
            }
            Backend.put(data, "acceptnum", String.valueOf(accept));
            Backend.put(data, "overtimenum", String.valueOf(overtime));
            JSONArray notices = new JSONArray();
            List<JSONObject> all = Paging.sortedById(b.list("notices"), "recordID");
            for (int i = 0; i < all.size() && i < 2; i++) {
                notices.put(notice(b, all.get(i)));
            }
            Backend.put(data, "Noticearr", notices);
        }
        r.ok("", data);
    }

    /** 新版本下载页（替身没有安装包，给一页说明最新版本） */
    private static void apk(Backend b, Req r) throws Exception {
        JSONObject app = b.obj("app");
        r.html(html("下载新版本", "最新版本：" + app.optString("latestVersion") + "\n" + app.optString("notes")));
    }

    /** 公告列表：type 过滤，按 recordID 从新到旧，lastid 之后的一页 */
    private static void noticeList(Backend b, Req r) throws Exception {
        String type = r.param("type");
        JSONArray data = new JSONArray();
        for (JSONObject n : Paging.page(b, b.list("notices"), "recordID", r.param("lastid"),
                n -> type.isEmpty() || n.optString("type", "0").equals(type))) {
            data.put(notice(b, n));
        }
        r.ok("", data);
    }

    private static JSONObject notice(Backend b, JSONObject n) {
        return Backend.json(
                "recordID", n.optString("recordID"),
                "title", n.optString("title"),
                "profile", n.optString("profile"),
                "date", n.optString("date"),
                "url", b.url(n.optString("url")));
    }

    /** 公告详情页：recordID */
    private static void noticePage(Backend b, Req r) throws Exception {
        JSONObject n = b.find("notices", "recordID", r.param("recordID"));
        if (n == null) {
            r.status(404, "no notice " + r.param("recordID"));
            return;
        }
        r.html(html(n.optString("title"), n.optString("date") + "\n\n" + n.optString("content")));
    }

    /** 个人资料：userid */
    private static void personalData(Backend b, Req r) throws Exception {
        JSONObject user = b.needUser(r);
        if (user == null) {
            return;
        }
        r.ok("", Backend.json(
                "userid", user.optString("userid"),
                "username", user.optString("username"),
                "companyname", user.optString("companyname"),
                "loginname", user.optString("loginname"),
                "IDNumber", user.optString("IDNumber"),
                "BusinessLicense", user.optString("BusinessLicense"),
                "BusinessLicenseImg", b.fileUrl(user.optString("BusinessLicenseImg")),
                "phone", user.optString("phone")));
    }

    /**
     * 修改资料：username、companyname 为 GBK 编码；code 须是发给 phone 的码，登录名不能与别人的重复。
     */
    private static void personalDataChange(Backend b, Req r) throws Exception {
        JSONObject user = b.needUser(r);
        if (user == null) {
            return;
        }
        String loginName = r.param("loginname").trim();
        String phone = r.param("phone");
        JSONObject other = b.find("users", "loginname", loginName);
        if (loginName.isEmpty() || (other != null && other != user)) {
            r.fail("该登录名已被使用");
            return;
        }
        if (!b.checkCode(phone, r.param("code"))) {
            r.fail("验证码错误");
            return;
        }
        b.useCode(phone);
        Backend.put(user, "loginname", loginName);
        Backend.put(user, "username", r.gbk("username"));
        Backend.put(user, "companyname", r.gbk("companyname"));
        Backend.put(user, "BusinessLicense", r.param("BusinessLicense"));
        Backend.put(user, "phone", phone);
        r.ok("修改成功", null);
    }

    /**
     * 修改密码（明文传来，存 MD5）：type 0 核对原密码；type 1 核对 phoneNo 是本账号的手机号且 code 是发给它的码。
     */
    private static void changePassword(Backend b, Req r) throws Exception {
        JSONObject user = b.needUser(r);
        if (user == null) {
            return;
        }
        String newPassword = r.param("newpassword");
        if (newPassword.isEmpty()) {
            r.fail("新密码不能为空");
            return;
        }
        if (r.param("type").equals("1")) {
            String phone = r.param("phoneNo");
            if (!phone.equals(user.optString("phone"))) {
                r.fail("手机号码与账号不符");
                return;
            }
            if (!b.checkCode(phone, r.param("code"))) {
                r.fail("验证码错误");
                return;
            }
            b.useCode(phone);
        } else if (!Backend.md5(r.param("oldpassword")).equalsIgnoreCase(user.optString("password"))) {
            r.fail("原密码错误");
            return;
        }
        Backend.put(user, "password", Backend.md5(newPassword));
        r.ok("密码修改成功", null);
    }

    /** 执照图片上传：userid 在查询串，图片为请求体；回复 GBK */
    private static void uploadLicense(Backend b, Req r) throws Exception {
        JSONObject user = b.user(r.param("userid"));
        if (user == null) {
            r.json(Backend.json("code", "0", "msg", "用户不存在"), "GBK");
            return;
        }
        if (r.upload() == null) {
            r.json(Backend.json("code", "0", "msg", "没有收到图片"), "GBK");
            return;
        }
        String name = b.store(r.upload());
        Backend.put(user, "BusinessLicenseImg", name);
        r.json(Backend.json("code", "1", "msg", "上传成功", "data", Backend.json("url", b.fileUrl(name))), "GBK");
    }

    /** 一页简单的 HTML，文本按行分段 */
    static String html(String title, String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(title)).append("</title></head><body><h3>").append(escape(title)).append("</h3>");
        for (String line : text.split("\n")) {
            sb.append("<p>").append(escape(line)).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
