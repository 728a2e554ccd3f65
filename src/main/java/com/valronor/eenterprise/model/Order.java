/*
 * Holds one order record as string fields plus a list of KeyValue pairs, with plain getters and
 * setters. The three constructors differ only in which state fields they fill, and any state they
 * do not take stays null. All arguments are positional strings, so callers must match the exact
 * order of the constructor they use.
 */
package com.valronor.eenterprise.model;

import java.util.List;

public class Order {

    private String InstallState;
    private String paymentState;
    private String recordID;
    private String OrderState;
    private String orderno;
    private String lastid;
    private String lasti;
    private String ReportPrice;
    private String masterid;
    private List<KeyValue> resultarr;

    /**
     * Leaves InstallState and paymentState null.
     */
    public Order(String recordID, String orderState, String orderno, String lastid, String lasti, String reportPrice, String masterid, List<KeyValue> resultarr) {
        this.recordID = recordID;
        OrderState = orderState;
        this.orderno = orderno;
        this.lastid = lastid;
        this.lasti = lasti;
        ReportPrice = reportPrice;
        this.masterid = masterid;
        this.resultarr = resultarr;
    }

    /**
     * Fills every field; here the third argument is the install state and the fourth the payment
     * state.
     */
    public Order(String recordID, String orderState, String installState, String paymentState, String orderno, String lastid, String lasti, String reportPrice, String masterid, List<KeyValue> resultarr) {
        InstallState = installState;
        this.paymentState =paymentState;
        this.recordID = recordID;
        OrderState = orderState;
        this.orderno = orderno;
        this.lastid = lastid;
        this.lasti = lasti;
        ReportPrice = reportPrice;
        this.masterid = masterid;
        this.resultarr = resultarr;
    }

    /**
     * Leaves InstallState null; here the third argument is the payment state, unlike the
     * ten-argument form where that slot is the install state.
     */
    public Order(String recordID, String orderState, String paymentState, String orderno, String lastid, String lasti, String reportPrice, String masterid, List<KeyValue> resultarr) {
        this.recordID = recordID;
        OrderState = orderState;
        this.paymentState = paymentState;
        this.orderno = orderno;
        this.lastid = lastid;
        this.lasti = lasti;
        ReportPrice = reportPrice;
        this.masterid = masterid;
        this.resultarr = resultarr;
    }

    public String getInstallState() {
        return InstallState;
    }

    public void setInstallState(String installState) {
        InstallState = installState;
    }

    public String getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(String paymentState) {
        this.paymentState = paymentState;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getOrderState() {
        return OrderState;
    }

    public void setOrderState(String orderState) {
        OrderState = orderState;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getLastid() {
        return lastid;
    }

    public void setLastid(String lastid) {
        this.lastid = lastid;
    }

    public String getLasti() {
        return lasti;
    }

    public void setLasti(String lasti) {
        this.lasti = lasti;
    }

    public String getReportPrice() {
        return ReportPrice;
    }

    public void setReportPrice(String reportPrice) {
        ReportPrice = reportPrice;
    }

    public String getMasterid() {
        return masterid;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    /**
     * Returns the stored list itself, so changes made through it change this order.
     */
    public List<KeyValue> getResultarr() {
        return resultarr;
    }

    public void setResultarr(List<KeyValue> resultarr) {
        this.resultarr = resultarr;
    }
}
