/*
 * Small string helpers: an MD5 hex digest, null-tolerant reads of JSON fields, and a time-based
 * random file name.
 */
package com.valronor.eenterprise.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class StringUtils {

    /**
     * MD5加密，返回32位小写十六进制
     */
    public static String MD5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255 so that %02x gives two
                // digits; for example, byte -1 becomes ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 取JSON中的字符串，没有时为空字符串
     */
    public static String JsonCheck(JSONObject jsonObject, String key) {
        // A missing key, a JSON null or a null object each give an empty string; a number comes
        // back as its text form through optString.
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key);
    }

    /**
     * 取JSON中的数组，没有时为空数组
     */
    public static JSONArray JsonArrayCheck(JSONObject jsonObject, String key) {
        JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * 以时间和随机数生成文件名
     */
    public static String getRandomName() {
        // Appends 0 to 9999 without padding, so names vary in length; for example, the suffix may
        // be 7 or 4821.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + new Random().nextInt(10000);
    }
}
