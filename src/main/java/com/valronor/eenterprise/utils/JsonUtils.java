/*
 * Turns raw server replies into the app's bean objects. getResponse decodes an OkHttp body as GBK
 * text, and each parse method maps that text onto Task, TaskDetail, TaskTab, Statistic, Master,
 * TaskItem or chat beans, or plain strings. Some parsers expect a top-level JSON array and others
 * expect an object whose "result" key holds the array, so the caller must pick the method that
 * matches the endpoint's shape; the wrong one throws JSONException at once and yields an empty
 * result. Every parse method keeps no state, creates its result before parsing and catches
 * JSONException itself, so callers get an empty, partial or unfilled result instead of an
 * exception.
 */
package com.valronor.eenterprise.utils;

import android.util.Log;

import com.valronor.eenterprise.beans.Master;
import com.valronor.eenterprise.beans.Statistic;
import com.valronor.eenterprise.beans.Task;
import com.valronor.eenterprise.beans.TaskDetail;
import com.valronor.eenterprise.beans.TaskItem;
import com.valronor.eenterprise.beans.TaskTab;
import com.valronor.eenterprise.chat.beans.ChatMessage;
import com.valronor.eenterprise.chat.beans.Contacts;
import com.valronor.eenterprise.chat.beans.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类：对服务器返回的一些数据进行解析封装
 */

public class JsonUtils {
    /**
     * Reads the whole body into memory and decodes it as GBK, so non-ASCII text such as Chinese
     * only comes out right when the server really sends GBK. bytes() consumes the body, so call
     * this once per response and do not read the body anywhere else. Callers must check for a null
     * return before passing the text to any parser below.
     */
    public static String getResponse(Response response) {
        try {
            byte[] bytes = response.body().bytes();
            // An unknown charset name raises UnsupportedEncodingException, which is an
            // IOException, so that case also lands in the catch below and yields null.
            String result = new String(bytes, "gbk");
            // Every decoded reply is written to logcat at error level under this fixed tag, so
            // response contents appear in device logs.
            Log.e("服务器响应数据==", result);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when reading or decoding failed; the successful path has already returned.
        return null;
    }

    /**
     * 解析订单集合，包含每个订单的跟进内容
     *
     * @param res 此处参数是json类型的
     * @return 订单集合
     */
    public static List<Task> parseToTaskList(String res) {
        // Created before the try so that a parse error still hands back the tasks built so far
        // rather than null.
        List<Task> taskList = new ArrayList<>();
        try {
            // Expects a top-level JSON array; an object here throws at once and the empty list is
            // returned.
            JSONArray array = new JSONArray(res);
            int size = array.length();

            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                // getString throws when a key is absent and turns numbers or booleans into their
                // text, so ids stay strings even when the server sends them as numbers.
                String taskID = object.getString("p_id");
                String shopAddr = object.getString("shopAddress");
                String taskName = object.getString("TaskName");
                String brand = object.getString("BrandName");
                String type = object.getString("installType");
                String status = object.getString("taskStatus");
                // Each element must carry a "FollowUp" array; if it is missing, the exception
                // fires before this task is added, so the list stops at the previous element.
                JSONArray followUpArray = object.getJSONArray("FollowUp");
                List<String> followUp = new ArrayList<>();
                // Keeps the server's order of follow-up entries; an empty "FollowUp" array gives
                // the task an empty list, not null.
                for (int j = 0; j < followUpArray.length(); j++) {
                    JSONObject inner = followUpArray.getJSONObject(j);
                    String content = inner.getString("FollowUpContent");
                    followUp.add(content);
                }

                // The Task is filled and added only after every read above succeeded, so no
                // half-filled task ever reaches the list. Example: for three elements where the
                // second lacks "taskStatus", the caller gets a list holding only the first task.
                Task task = new Task();
                task.setTaskId(taskID);
                task.setAddress(shopAddr);
                task.setTask(taskName);
                task.setBrand(brand);
                task.setTaskInstallType(type);
                task.setTaskStatus(status);
                task.setFollowUp(followUp);

                taskList.add(task);
            }

            // Same list object as the fallback return below; on success it holds one Task per
            // array element, in array order.
            return taskList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskList;
    }

    public static List<TaskTab> parseToTaskTabList(String res) {
        // Unlike parseToTaskList, this reply is an object whose "result" key holds the array of
        // tabs.
        List<TaskTab> taskTabList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(res);
            JSONArray resultArray = object.getJSONArray("result");
            int size = resultArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject inner = resultArray.getJSONObject(i);
                String name = inner.getString("InstallName");
                // The "InstallState" text becomes the tab's request code unchanged, so it must
                // match whatever value the caller sends back for that tab.
                String requestCode = inner.getString("InstallState");

                TaskTab taskTab = new TaskTab();
                taskTab.setTabName(name);
                taskTab.setTabRequestCode(requestCode);

                taskTabList.add(taskTab);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskTabList;
    }

    public static TaskDetail parseToTaskDetail(String res) {
        // Returned even on failure, so callers always get a TaskDetail and never null.
        TaskDetail taskDetail = new TaskDetail();
        try {
            JSONObject object = new JSONObject(res);
            // All twelve keys are read before any setter runs; if any one is missing, the method
            // returns a TaskDetail with none of these fields set by this method.
            String contact = object.getString("contact");
            String phone = object.getString("contactPhone");
            String taskName = object.getString("TaskName");
            String brand = object.getString("BrandName");
            String installType = object.getString("installType");
            String orderTime = object.getString("OrderDate");
            String requiredTime = object.getString("RequirementInstallDate");
            String uploadTime = object.getString("UploadDate");
            String finishedTime = object.getString("InstallDate");
            String opinion = object.getString("auditDetails");
            String address = object.getString("installAddress");
            String installRequirement = object.getString("installRequire");

            taskDetail.setContact(contact);
            taskDetail.setPhone(phone);
            taskDetail.setTaskName(taskName);
            taskDetail.setBrand(brand);
            taskDetail.setInstallType(installType);
            taskDetail.setOrderTime(orderTime);
            taskDetail.setRequiredTime(requiredTime);
            taskDetail.setUploadTime(uploadTime);
            taskDetail.setFinishedTime(finishedTime);
            taskDetail.setOpinion(opinion);
            taskDetail.setAddress(address);
            taskDetail.setInstallRequirement(installRequirement);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskDetail;
    }

    /**
     * 获取抢单界面订单集合
     *
     * @param res 此处参数是json类型的
     * @return 订单集合
     */
    public static List<Task> parseRobOrderList(String res) {
        // Input is a top-level array; each element becomes one Task in array order.
        List<Task> taskList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(res);
            int size = array.length();

            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                String time = object.getString("installDate");
                // This reply identifies the order by "id", not "p_id" as the other task lists do.
                String taskID = object.getString("id");
                String no = object.getString("orderNo");
                String address = object.getString("installAddress");
                String taskName = object.getString("TaskName");
                String brand = object.getString("BrandName");
                String type = object.getString("installType");
                // The "OrderApplyStatus" text is kept as the task's look status.
                String orderStatus = object.getString("OrderApplyStatus");
                Task task = new Task();
                task.setInstallDate(time);
                task.setTaskId(taskID);
                task.setOrderNo(no);
                task.setAddress(address);
                task.setTask(taskName);
                task.setBrand(brand);
                task.setTaskInstallType(type);
                task.setLookStatus(orderStatus);


                // Read after the setters, so a missing "seeState" drops this already-built task
                // and ends the loop; earlier tasks stay in the list.
                String redPoint = object.getString("seeState");
                // Only the exact text "0" clears the red point; any other value, such as "1", an
                // empty string or a number other than 0, sets it. Example: seeState 0 sent as a
                // number becomes "0" through getString and gives false.
                if ("0".equals(redPoint)) {
                    task.setRedPoint(false);
                } else {
                    task.setRedPoint(true);
                }
                taskList.add(task);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskList;
    }

    /**
     * 解析可申请订单list
     */
    public static List<Task> parseOrderCanApplyList(String res) {
        // Reply shape is an object whose "result" key holds the array of orders that can be
        // applied for.
        List<Task> orderList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(res);
            JSONArray resultArray = object.getJSONArray("result");

            int size = resultArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = resultArray.getJSONObject(i);

                String orderId = obj.getString("p_id");
                String shopAddress = obj.getString("shopAddress");
                String serviceType = obj.getString("installType");
                // The lower-case key "applystate" is stored as the apply status without
                // interpretation.
                String applyStatus = obj.getString("applystate");
                String taskName = obj.getString("TaskName");
                String brandName = obj.getString("BrandName");

                Task task = new Task();
                task.setTaskId(orderId);
                task.setAddress(shopAddress);
                task.setTaskInstallType(serviceType);
                task.setApplyStatus(applyStatus);
                task.setTask(taskName);
                task.setBrand(brandName);

                orderList.add(task);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderList;
    }

    /**
     * 抢单界面，可申请订单详情
     */
    public static TaskDetail parseToTaskCanApplyDetail(String res) {
        // Same all-or-nothing filling as parseToTaskDetail: any missing key among the eleven below
        // leaves every field unset by this method.
        TaskDetail taskDetail = new TaskDetail();
        try {
            JSONObject object = new JSONObject(res);
            String contact = object.getString("contact");
            String phone = object.getString("contactPhone");
            String taskName = object.getString("TaskName");
            String brand = object.getString("BrandName");

            String type = object.getString("installType");
            // The "installDate" value is stored through setFinishedTime, so screens that show this
            // detail read it from the finished-time field.
            String time = object.getString("installDate");
            String address = object.getString("installAddress");
            // The price stays text as sent, and no number parsing happens here.
            String price = object.getString("price");
            String installRequire = object.getString("installRequire");
            String userName = object.getString("enterpriseUserName");
            String enterpriseName = object.getString("enterpriseName");

            taskDetail.setContact(contact);
            taskDetail.setPhone(phone);
            taskDetail.setTaskName(taskName);
            taskDetail.setBrand(brand);
            taskDetail.setInstallType(type);
            taskDetail.setFinishedTime(time);
            taskDetail.setAddress(address);
            taskDetail.setPrice(price);
            taskDetail.setInstallRequirement(installRequire);
            taskDetail.setEnterpriseUser(userName);
            taskDetail.setEnterpriseName(enterpriseName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskDetail;
    }

    /**
     * 获取首页派工界面轮播图订单list
     */
    public static List<Task> parseAssignOrderList(String res) {
        // Same per-element handling and red-point rule as parseRobOrderList, but keyed by "p_id"
        // and without the apply status.
        List<Task> orderList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(res);
            int size = array.length();

            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                String time = object.getString("installDate");
                String taskID = object.getString("p_id");
                String no = object.getString("orderNo");
                String address = object.getString("installAddress");
                String taskName = object.getString("TaskName");
                String brand = object.getString("BrandName");
                String type = object.getString("installType");

                Task task = new Task();
                task.setInstallDate(time);
                task.setTaskId(taskID);
                task.setOrderNo(no);
                task.setAddress(address);
                task.setTask(taskName);
                task.setBrand(brand);
                task.setTaskInstallType(type);


                // A missing "seeState" drops the current task and stops the loop. Any value other
                // than the exact text "0" turns the red point on.
                String redPoint = object.getString("seeState");
                if ("0".equals(redPoint)) {
                    task.setRedPoint(false);
                } else {
                    task.setRedPoint(true);
                }
                orderList.add(task);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderList;
    }

    /**
     * 获取派工界面已派工list
     */
    public static List<Task> parseToAssignedOrderTaskList(String res) {
        // Same keys as parseToTaskList minus "FollowUp", so a reply without follow-ups parses here
        // without failing.
        List<Task> taskList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(res);
            int size = array.length();

            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                String taskID = object.getString("p_id");
                String shopAddr = object.getString("shopAddress");
                String taskName = object.getString("TaskName");
                String brand = object.getString("BrandName");
                String type = object.getString("installType");
                String status = object.getString("taskStatus");

                Task task = new Task();
                task.setTaskId(taskID);
                task.setAddress(shopAddr);
                task.setTask(taskName);
                task.setBrand(brand);
                task.setTaskInstallType(type);
                task.setTaskStatus(status);

                taskList.add(task);
            }

            return taskList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskList;
    }

    /**
     * 获取已派工详情
     */
    public static TaskDetail parseToAssignTaskDetail(String res) {
        // Reads a subset of parseToTaskDetail's keys; upload time, finished time and opinion are
        // never set here.
        TaskDetail taskDetail = new TaskDetail();
        try {
            JSONObject object = new JSONObject(res);
            String contact = object.getString("contact");
            String phone = object.getString("contactPhone");
            String taskName = object.getString("TaskName");
            String brand = object.getString("BrandName");
            String installType = object.getString("installType");
            String orderTime = object.getString("OrderDate");
            String requiredTime = object.getString("RequirementInstallDate");

            String address = object.getString("installAddress");
            // The price comes from "installMoney" here, while the applicable-order detail reads
            // "price".
            String price = object.getString("installMoney");
            String installRequirement = object.getString("installRequire");

            taskDetail.setContact(contact);
            taskDetail.setPhone(phone);
            taskDetail.setTaskName(taskName);
            taskDetail.setBrand(brand);
            taskDetail.setInstallType(installType);
            taskDetail.setOrderTime(orderTime);
            taskDetail.setRequiredTime(requiredTime);
            taskDetail.setAddress(address);
            taskDetail.setPrice(price);
            taskDetail.setInstallRequirement(installRequirement);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskDetail;
    }

    /**
     * 获取筛选界面中的品牌列表
     */
    public static List<String> parseToBrandList(String res) {
        // Brand names are kept in server order, with duplicates kept as sent; each element must
        // have "BrandName" or the list stops before it.
        List<String> brandList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(res);
            JSONArray brandArray = object.getJSONArray("result");

            int size = brandArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject inner = brandArray.getJSONObject(i);
                String brandName = inner.getString("BrandName");

                brandList.add(brandName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return brandList;
    }

    /**
     * 获取任务统计 品牌列表
     */
    public static List<Statistic> parseToBrandStatisticList(String res) {
        // Each "result" element becomes one Statistic with name, count and status as text.
        List<Statistic> statisticList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(res);
            JSONArray resultArray = object.getJSONArray("result");
            // Logs the raw reply only after the outer object and its "result" array parsed, so
            // malformed replies are not logged here.
            Log.e("result", res);
            int size = resultArray.length();

            for (int i = 0; i < size; i++) {
                Statistic statistic = new Statistic();
                JSONObject resutObj = resultArray.getJSONObject(i);
                String taskName = resutObj.getString("taskname");
                // The count stays a string as sent; callers that sum or compare counts must
                // convert it themselves.
                String taskCount = resutObj.getString("BrandProjectNum");
                String taskStatus = resutObj.getString("status");

                statistic.setName(taskName);
                statistic.setCount(taskCount);
                statistic.setStatus(taskStatus);

                statisticList.add(statistic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statisticList;
    }

    /**
     * 获取任务统计list
     */
    public static List<Statistic> parseToStatisticList(String res) {
        // Reads the same three keys as parseToBrandStatisticList, so both accept the same reply
        // shape and differ only in the log call there.
        List<Statistic> statisticList = new ArrayList<>();

        try {

            JSONObject object = new JSONObject(res);
            JSONArray resultArray = object.getJSONArray("result");
            int size = resultArray.length();

            for (int i = 0; i < size; i++) {
                Statistic statistic = new Statistic();
                JSONObject innerObj = resultArray.getJSONObject(i);
                String taskName = innerObj.getString("taskname");
                String taskCount = innerObj.getString("BrandProjectNum");
                String taskStatus = innerObj.getString("status");

                statistic.setName(taskName);
                statistic.setCount(taskCount);
                statistic.setStatus(taskStatus);

                statisticList.add(statistic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statisticList;
    }


    /**
     * 序列化联系人列表JSON数据
     */
    public static List<Contacts> parseToContactsList(String content) {
        // Input is a top-level array of users; each element needs both "userId" and "userName".
        List<Contacts> contactsList = new ArrayList<Contacts>();
        try {
            JSONArray jsonArray = new JSONArray(content);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                Contacts contactItem = new Contacts();
                JSONObject contactObject = jsonArray.getJSONObject(i);
                String id = contactObject.getString("userId");
                String name = contactObject.getString("userName");

                contactItem.setId(id);
                contactItem.setName(name);

                contactsList.add(contactItem);
            }
            return contactsList;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return contactsList;
    }

    /**
     * 序列化消息列表JSON数据
     */
    public static List<ChatMessage> parseToIMMessageList(String content) {
        // Each element becomes one conversation summary; the icon value is stored as an image path
        // as given, without adding any prefix.
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        try {
            JSONArray jsonArray = new JSONArray(content);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                ChatMessage message = new ChatMessage();
                JSONObject messageItem = jsonArray.getJSONObject(i);
                String id = messageItem.getString("messageId");
                String imgUrl = messageItem.getString("messageIcon");
                String name = messageItem.getString("userName");
                String lastMsg = messageItem.getString("lastMessage");
                String dateTime = messageItem.getString("lastSendTime");
                message.setId(id);
                message.setImagePath(imgUrl);
                message.setName(name);
                message.setLastMessage(lastMsg);
                message.setLastSendTime(dateTime);
                messageList.add(message);
            }
            return messageList;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return messageList;
    }

    /**
     * 序列化群组列表JSON数据
     */
    public static List<Group> parseToGroupList(String content) {
        // Each group needs all five keys; a missing one ends the loop and keeps only the groups
        // before it.
        List<Group> groupList = new ArrayList<Group>();
        try {
            JSONArray jsonArray = new JSONArray(content);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                Group group = new Group();
                JSONObject groupObject = jsonArray.getJSONObject(i);
                String id = groupObject.getString("GroupID");
                String name = groupObject.getString("GroupName");
                String ownerId = groupObject.getString("ownerId");
                // The member count is kept as text from "GroupDetailedNum".
                String count = groupObject.getString("GroupDetailedNum");
                String lastTime = groupObject.getString("SenderTime");
                group.setId(id);
                group.setName(name);
                group.setOwnerId(ownerId);
                group.setCount(count);
                group.setLastSendTime(lastTime);
                groupList.add(group);
            }
            return groupList;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return groupList;
    }

    /**
     * 序列化群组成员列表JSON数据
     */
    public static List<Contacts> parseToGroupMemberList(String content) {
        // Group members reuse the Contacts bean, but with group-specific keys and an extra "type"
        // value.
        List<Contacts> contactsList = new ArrayList<Contacts>();
        try {
            JSONArray jsonArray = new JSONArray(content);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                Contacts contactItem = new Contacts();
                JSONObject contactObject = jsonArray.getJSONObject(i);
                String id = contactObject.getString("GroupUid");
                String name = contactObject.getString("GroupUName");
                String type = contactObject.getString("type");
                contactItem.setId(id);
                contactItem.setName(name);
                contactItem.setType(type);
                contactsList.add(contactItem);
            }
            return contactsList;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return contactsList;
    }

    /**
     * 解析聊天消息列表，按消息类型和发送者是否为当前用户确定布局类型
     */
    public static List<ChatMessage> parseToMessageList(String content, String userId, String userType){
        // userId and userType must not be null, because equals is called on them for every
        // message. A message counts as the current user's own only when both its "type" and its
        // "userId" match.
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        try {
            JSONArray jsonArray = new JSONArray(content);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                ChatMessage message = new ChatMessage();
                JSONObject messageItem = jsonArray.getJSONObject(i);
                String messageUserId = messageItem.getString("userId");
                String messageType = messageItem.getString("messageType");
                String messageUserType = messageItem.getString("type");
                message.setUserType(messageUserType);
                message.setMessageType(messageType);
                // Layout codes are two digits: the first is 2 for the user's own message and 1 for
                // others, and the second is 1 for messageType "0", 3 for "2" and 2 for every other
                // type. Example: userId "7", userType "1", an item with userId "7", type "1" and
                // messageType "2" gets layout "23"; the same item from userId "8" gets "13".
                if("0".equals(messageType)){
                    message.setMessageContent(messageItem.getString("message"));
                    if(userType.equals(messageUserType)&&userId.equals(messageUserId)){
                        message.setLayoutType("21");
                    }else{
                        message.setLayoutType("11");
                    }
                }else if("2".equals(messageType)){
                    // Message types "0" and "2" both keep the "message" text as content, and only
                    // their layout codes differ.
                    message.setMessageContent(messageItem.getString("message"));
                    if(userType.equals(messageUserType)&&userId.equals(messageUserId)){
                        message.setLayoutType("23");
                    }else{
                        message.setLayoutType("13");
                    }
                }else{
                    // Any other messageType is treated as a server-relative path: the fixed prefix
                    // is prepended and the result stored as the image path, while the message
                    // content stays unset.
                    message.setImagePath("http://www.app-server.example/android/"
                            +messageItem.getString("message"));
                    if(userType.equals(messageUserType)&&userId.equals(messageUserId)){
                        message.setLayoutType("22");
                    }else{
                        message.setLayoutType("12");
                    }
                }
                // Every message must carry "GroupUName", even outside a group context; without it
                // the loop stops and only earlier messages are returned.
                String senderName = messageItem.getString("GroupUName");
                message.setName(senderName);
                // Uses the same ownership test as the layout codes, so a message with "from" equal
                // to "1" always has a layout code starting with 2.
                if(userType.equals(messageUserType)&&userId.equals(messageUserId)){
                    message.setFrom("1");
                }else{
                    message.setFrom("0");
                }


                messageList.add(message);
            }
            return messageList;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return messageList;
    }

    /**
     * 已接单/已上传/审核不通过数据集合
     */
    public static List<Task> parseToMyOrderList(String res) {
        // Parses the per-user order lists; each element must also carry "shopName" and "taskUrl",
        // which the other task parsers do not read.
        List<Task> taskList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(res);
            int size = array.length();

            for (int i = 0; i < size; i++) {
                JSONObject inner = array.getJSONObject(i);
                String taskID = inner.getString("p_id");
                String shopAddr = inner.getString("shopAddress");
                String taskName = inner.getString("TaskName");
                String brand = inner.getString("BrandName");
                String installType = inner.getString("installType");
                String taskStatus = inner.getString("taskStatus");
                String shopName = inner.getString("shopName");
                // The "taskUrl" value is stored as the task's detail URL exactly as sent, with no
                // prefix added.
                String path = inner.getString("taskUrl");
                Task task = new Task();
                task.setTaskId(taskID);
                task.setAddress(shopAddr);
                task.setTask(taskName);
                task.setBrand(brand);
                task.setTaskInstallType(installType);
                task.setTaskStatus(taskStatus);
                task.setShopName(shopName);
                task.setDetailUrl(path);

                taskList.add(task);
            }
            return taskList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskList;
    }

    /**
     * 获取聊天界面任务数据
     */
    public static Task parseToTaskMessage(String res) {
        // Parses a single object with lower-case keys ("taskName", "brand", "url"), unlike the
        // capitalised keys in the list replies.
        Task task = new Task();
        try {
            JSONObject object = new JSONObject(res);
            // All five reads come before the setters, so a missing key leaves the returned Task
            // with none of these fields set.
            String taskName = object.getString("taskName");
            String brand = object.getString("brand");
            String shopName = object.getString("shopName");
            String address = object.getString("address");
            String detailUrl = object.getString("url");

            task.setTask(taskName);
            task.setBrand(brand);
            task.setShopName(shopName);
            task.setAddress(address);
            task.setDetailUrl(detailUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * 解析taskItem的集合
     */
    public static List<TaskItem> parseTaskList(String result) {
        // Input is a top-level array; every element must have all eight keys read below.
        List<TaskItem> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                TaskItem taskItem = new TaskItem();
                // Setters run as each value is read, so a missing key leaves the current item
                // half-filled. That item is never added, and the loop stops there.
                taskItem.setAddress(obj.getString("TaskAddress"));
                taskItem.setBrandName(obj.getString("BrandName"));
                taskItem.setTaskState(obj.getString("TaskState"));
                taskItem.setTaskType(obj.getString("installType"));
                taskItem.setTaskName(obj.getString("TaskName"));
                taskItem.setId(obj.getString("TaskId"));
                taskItem.setOrderNo(obj.getString("orderno"));
                taskItem.setNum(obj.getString("num"));
                list.add(taskItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析masterList
     */
    public static List<Master> parseMasterList(String result) {
        // Reply shape is an object whose "result" key holds the master records, each with "id",
        // "MasterName" and "MasterPhone".
        List<Master> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            JSONArray array = object.getJSONArray("result");
            int len = array.length();

            for (int i = 0; i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                Master master = new Master();
                master.setId(obj.getString("id"));
                master.setName(obj.getString("MasterName"));
                master.setPhone(obj.getString("MasterPhone"));
                list.add(master);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
