/*
 * Mutable holder for one task-statistics row; count is kept as a string, so any numeric use needs
 * parsing first.
 */
package com.valronor.eenterprise.beans;

/**
 * 任务统计条目：名称、数量、状态
 */
public class Statistic {
    private String name;
    private String count;
    private String status;

    public Statistic() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
