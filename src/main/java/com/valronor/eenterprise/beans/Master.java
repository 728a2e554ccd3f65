/*
 * Mutable holder for an assignable worker's id, name and phone, all strings that stay null until
 * their setters run after the no-argument constructor.
 */
package com.valronor.eenterprise.beans;

/**
 * 可指派的师傅
 */
public class Master {
    private String id;//师傅id
    private String name;//师傅姓名
    private String phone;//师傅电话

    public Master() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
