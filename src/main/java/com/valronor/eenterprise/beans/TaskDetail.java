/*
 * Holds the details of one task as strings and exposes them in two ways: plain getters and
 * setters, and getMethod, which maps a row index to one of those fields. The static arrays iconId
 * and tip give the icon and label for the same indexes, so TaskDetailAdapter can draw row i from
 * iconId[i], tip[i] and getMethod(i). The three must stay aligned, because inserting a row in one
 * without the others shifts every later row's icon, label or value. The enterprise fields and
 * useWater have getters and setters but no index in getMethod, so they never appear in that list.
 */
package com.valronor.eenterprise.beans;

import com.valronor.eenterprise.R;

/**
 * Mutable bean with a no-argument constructor; every field stays null until its setter is called.
 */
public class TaskDetail {

    private String contact;
    private String phone;
    private String taskName;
    private String brand;
    private String installType;
    private String orderTime;
    private String requiredTime;
    private String uploadTime;
    private String finishedTime;
    private String opinion;
    private String address;
    private String price;
    private String installRequirement;
    private String enterpriseName;
    private String enterpriseTel;
    private String enterpriseUser;
    private String shopName;
    private String useWater;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getUseWater() {
        return useWater;
    }

    public void setUseWater(String useWater) {
        this.useWater = useWater;
    }

    public TaskDetail() {
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getEnterpriseTel() {
        return enterpriseTel;
    }

    public void setEnterpriseTel(String enterpriseTel) {
        this.enterpriseTel = enterpriseTel;
    }

    public String getEnterpriseUser() {
        return enterpriseUser;
    }

    public void setEnterpriseUser(String enterpriseUser) {
        this.enterpriseUser = enterpriseUser;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getInstallType() {
        return installType;
    }

    public void setInstallType(String installType) {
        this.installType = installType;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getRequiredTime() {
        return requiredTime;
    }

    public void setRequiredTime(String requiredTime) {
        this.requiredTime = requiredTime;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(String finishedTime) {
        this.finishedTime = finishedTime;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Appends the currency suffix on set, so setPrice("120") stores "120元" and getPrice returns
     * the suffixed text. A null argument becomes "null元" through string concatenation, and the raw
     * number is not kept.
     */
    public void setPrice(String price) {
        this.price = price + "元";
    }

    public String getInstallRequirement() {
        return installRequirement;
    }

    public void setInstallRequirement(String installRequirement) {
        this.installRequirement = installRequirement;
    }

    /**
     * Icon resource for each getMethod index: 14 entries for indexes 0 to 13, with the clock icon
     * reused for the four time rows 5 to 8. The array is public and static, so all instances share
     * it and any code can replace its entries.
     */
    public static int[] iconId = {R.drawable.order_icon_person, R.drawable.order_icon_phone, R.drawable.order_icon_paint,
            R.drawable.order_icon_num, R.drawable.order_icon_install, R.drawable.order_icon_clock,
            R.drawable.order_icon_clock, R.drawable.order_icon_clock, R.drawable.order_icon_clock,
            R.drawable.order_icon_paint, R.drawable.order_icon_num, R.drawable.order_icon_address,
            R.drawable.order_icon_money, R.drawable.order_icon_help};

    /**
     * Label for each index, 14 entries in the same order as iconId and getMethod;
     * TaskDetailAdapter takes its row count from this array's length.
     */
    public static String[] tip = {"联系人:", "联系电话:", "任务名称:", "品牌名称:", "安装类型:", "下单时间:", "要求完成时间:", "上传时间:",
            "完成时间:", "审核意见:", "店铺名称：", "安装地址:", "安装价格:", "安装要求:"};

    /**
     * Returns the field shown at a given row index through a switch, from 0 for the contact and 1
     * for the phone up to 13 for the install requirement. A field that was never set yields null.
     */
    public String getMethod(int position) {
        // Positions outside 0 to 13 match no case and return this empty string.
        String result = "";
        switch (position) {
            case 0:
                result = getContact();
                break;
            case 1:
                result = getPhone();
                break;
            case 2:
                result = getTaskName();
                break;
            case 3:
                result = getBrand();
                break;
            case 4:
                result = getInstallType();
                break;
            case 5:
                result = getOrderTime();
                break;
            case 6:
                result = getRequiredTime();
                break;
            case 7:
                result = getUploadTime();
                break;
            case 8:
                result = getFinishedTime();
                break;
            case 9:
                result = getOpinion();
                break;
            // Case 10 is the shop name; the address, price and requirement follow at 11 to 13,
            // in line with tip.
            case 10:
                result = getShopName();
                break;
            case 11:
                result = getAddress();
                break;
            case 12:
                // The price already carries the suffix added by setPrice.
                result = getPrice();
                break;
            case 13:
                result = getInstallRequirement();
                break;
        }
        return result;
    }
}
