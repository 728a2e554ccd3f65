/*
 * Mutable record of one published task that includes how many workers have grabbed it. All eight
 * fields are strings, which stay null until their setters run after the no-argument constructor.
 */
package com.valronor.eenterprise.beans;

/**
 * 已发布任务条目（含抢单师傅数）
 */
public class TaskItem {
    /**
     * A string id, so compare it with equals rather than ==.
     */
    private String id;//任务id
    private String orderNo;//订单编号
    private String taskName;//任务名称
    private String brandName;//品牌名称
    private String taskType;//安装类型
    private String taskState;//任务状态
    private String address;//安装地址
    /**
     * Worker count kept as text; callers must parse it before any arithmetic, and it is null if
     * setNum was never called.
     */
    private String num;//抢单师傅数

    public TaskItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
