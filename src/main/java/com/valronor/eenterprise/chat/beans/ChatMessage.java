/*
 * Mutable record used both as a conversation summary row and as a single message inside a chat.
 * The chat adapter reads layoutType as an integer view type, along with name, the sending flag,
 * messageContent and imagePath. The remaining fields are set through setters by whoever builds the
 * record.
 */
package com.valronor.eenterprise.chat.beans;

/**
 * 聊天消息：会话列表中的一条会话，或聊天界面中的一条消息
 */
public class ChatMessage extends RecyclerBean {
    private String id;//消息id
    private String name;//发送者名称
    private String imagePath;//图标或图片地址
    private String lastMessage;//最后一条消息
    private String lastSendTime;//最后发送时间
    private String userType;//发送者类型
    private String messageType;//消息类型：0文字，1图片，2任务
    /**
     * For task-card messages the adapter splits this on commas into name, brand, shop and address,
     * in that order.
     */
    private String messageContent;//消息内容
    /**
     * Must parse as an integer because ChatMessageRecyclerAdapter passes it to Integer.parseInt;
     * tens digit 2 puts the bubble on the right.
     */
    private String layoutType;//布局类型：11/12/13他人，21/22/23自己
    private String from;//1自己发送，0他人发送
    /**
     * Defaults to false; while true, the adapter shows the state view on that row.
     */
    private boolean sending;//是否正在发送

    public ChatMessage() {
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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(String lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }
}
