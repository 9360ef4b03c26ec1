/*
 * A contact with a login name, nickname and phone. isEmergent is a String, so the emergency check
 * must compare it with the string "1", not with an int or a boolean.
 */
package com.bradedor.net.pension.net.model;

/**
 * 联系人，isEmergent 为 "1" 时是紧急联系人。
 */
public class ContactBean {

    private String guid;
    private String userName;
    private String nickName;
    private String mobilePhone;
    private String isEmergent;

    public String getGuid() {
        return guid;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getIsEmergent() {
        return isEmergent;
    }
}
