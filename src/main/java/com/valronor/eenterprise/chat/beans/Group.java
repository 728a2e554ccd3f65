/*
 * Mutable group row for the shared list adapter, with id, name, owner id, member count and last
 * send time, all strings filled through setters.
 */
package com.valronor.eenterprise.chat.beans;

/**
 * 群组
 */
public class Group extends RecyclerBean {
    private String id;//群组id
    private String name;//群组名称
    private String ownerId;//群主id
    /**
     * Member count kept as text; parse it before comparing or adding.
     */
    private String count;//成员人数
    /**
     * Stored as delivered, with no date parsing here.
     */
    private String lastSendTime;//最后发送时间

    public Group() {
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

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(String lastSendTime) {
        this.lastSendTime = lastSendTime;
    }
}
