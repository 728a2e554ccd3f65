package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 后台服务替身的列表分页：按编号从新到旧排，lastid 之后取一页（页长为 data.json 的 pageSize）。
 */
public final class Paging {

    private Paging() {
    }

    /** 数组段中的对象，按 idField 的数值从大到小 */
    public static List<JSONObject> sortedById(JSONArray a, final String idField) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        list.sort((x, y) -> Long.compare(id(y, idField), id(x, idField)));
        return list;
    }

    /**
     * 满足 filter 的对象按编号从新到旧，lastid 不空时只取编号小于它的，最多 pageSize 条。
     */
    public static List<JSONObject> page(Backend b, JSONArray a, String idField, String lastid,
                                        Predicate<JSONObject> filter) {
        return page(b, sortedById(a, idField), idField, lastid, filter);
    }

    public static List<JSONObject> page(Backend b, List<JSONObject> sorted, String idField, String lastid,
                                        Predicate<JSONObject> filter) {
        int size = b.state().optInt("pageSize", 10);
        long last = lastid == null || lastid.isEmpty() ? Long.MAX_VALUE : parse(lastid);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : sorted) {
            if (out.size() >= size) {
                break;
            }
            if (id(o, idField) < last && filter.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    static long id(JSONObject o, String idField) {
        return parse(o.optString(idField));
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
