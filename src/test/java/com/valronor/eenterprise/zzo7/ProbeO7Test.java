package com.valronor.eenterprise.zzo7;

import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.MainApplication;

import org.junit.Test;

import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ProbeO7Test extends AppTestBase {
    String post(String path, String... kv) throws Exception {
        FormBody.Builder f = new FormBody.Builder(Charset.forName("GBK"));
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        Response resp = MainApplication.okHttpClient.newCall(new Request.Builder().url(backend.baseUrl() + path).post(f.build()).build()).execute();
        return new String(resp.body().bytes(), "GBK");
    }

    @Test
    public void probe() throws Exception {
        System.out.println("P1 " + post("/enterprise_android/BrandProjectName.asp", "userid", "1", "time", "2001年1月", "searchStr", ""));
        System.out.println("P2 " + post("/enterprise_android/BrandProjectName.asp", "userid", "1", "time", new java.text.SimpleDateFormat("yyyy年M月").format(new java.util.Date()), "searchStr", "蓝海"));
        System.out.println("P3 " + post("/enterprise_android/orderUnfinishedDetail1.asp", "userId", "1", "time", new java.text.SimpleDateFormat("yyyy年M月").format(new java.util.Date()), "lastid", "0", "city", "上海市,上海市", "status", "", "Brand", "", "searchStr", ""));
        System.out.println("P4 " + post("/enterprise_android/orderUnfinishedDetail1.asp", "userId", "1", "time", "", "lastid", "0", "city", "广东省,广州市", "status", "", "Brand", "", "searchStr", ""));
        System.out.println("P5 " + post("/enterprise_android/GroupMessageList.asp", "GroupID", "1"));
        System.out.println("P6 " + post("/enterprise_android/GroupMessage.asp", "userId", "1", "groupId", "1", "type", "1", "message", "你好", "messageType", "0"));
        System.out.println("P7 " + post("/enterprise_android/GroupMessageList.asp", "GroupID", "1"));
        System.out.println("P8 " + post("/enterprise_android/GroupMemberList.asp", "GroupID", "1"));
        System.out.println("P9 " + post("/enterprise_android/MyOrderList.asp", "userId", "2"));
        Response r = MainApplication.okHttpClient.newCall(new Request.Builder().url(backend.baseUrl() + "/android/chat_1.png").build()).execute();
        System.out.println("P10 " + r.code() + " " + r.header("Content-Type") + " " + r.body().bytes().length);
    }
}
