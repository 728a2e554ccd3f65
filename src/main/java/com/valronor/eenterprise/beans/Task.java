/*
 * Mutable record of one task or order as parsed from server data, covering identifiers, names,
 * place, install type, statuses, a detail address, a red-dot flag and follow-up lines. Every field
 * is filled through setters after the no-argument constructor, and the string fields stay null
 * until set. MyOrderActivity collects such objects from its list request and hands them to its
 * adapter.
 */
package com.valronor.eenterprise.beans;

import java.util.List;

/**
 * 任务（订单）条目，由JsonUtils从服务器数据解析得到
 */
public class Task {
    private String taskId;//任务id
    private String orderNo;//订单编号
    private String task;//任务名称
    private String brand;//品牌名称
    private String shopName;//店铺名称
    private String address;//地址
    private String taskInstallType;//安装类型
    private String taskStatus;//任务状态
    /**
     * Kept as a string in whatever format the server sends; no date parsing happens here.
     */
    private String installDate;//安装时间
    private String lookStatus;//查看状态
    private String applyStatus;//申请状态
    private String detailUrl;//详情地址
    /**
     * A plain boolean, so it is false when setRedPoint is never called, unlike the string fields,
     * which default to null.
     */
    private boolean redPoint;//是否显示红点
    /**
     * Holds the caller's list reference as assigned, so later changes to that list show through
     * this task.
     */
    private List<String> followUp;//跟进内容

    public Task() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTaskInstallType() {
        return taskInstallType;
    }

    public void setTaskInstallType(String taskInstallType) {
        this.taskInstallType = taskInstallType;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public void setLookStatus(String lookStatus) {
        this.lookStatus = lookStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public void setFollowUp(List<String> followUp) {
        this.followUp = followUp;
    }
}
