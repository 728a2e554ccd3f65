/*
 * Mutable contact row for the shared list adapter, carrying an id, a name, a type code and a
 * checked flag; type is a string code, not an enum.
 */
package com.valronor.eenterprise.chat.beans;

/**
 * 联系人（群成员）
 */
public class Contacts extends RecyclerBean {
    private String id;//用户id
    private String name;//用户名称
    private String type;//用户类型：1师傅，2企业，3执行
    /**
     * A plain boolean, so every new contact starts unchecked.
     */
    private boolean checked;//创建群组时是否选中

    public Contacts() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
