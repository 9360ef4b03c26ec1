/*
 * Serializable user profile. Every field except guid and mobilePhone has a setter, so profile
 * edits update this object in place while the id and the phone stay fixed. The serialVersionUID is
 * pinned, so adding or removing fields keeps old stored copies readable, and any field missing
 * from a stored copy is left at its default.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;

/**
 * 用户资料
 */
public class UserBean implements Serializable {

    // The value from before birthday was added, so a login saved by an earlier build still reads.
    private static final long serialVersionUID = -962359527726146831L;

    private String guid;
    private String userName;
    private String nickName;
    private String mobilePhone;
    private String userAvatar;
    private String idNumber;
    private int userSex;
    /**
     * birthday is kept as a String, so any date arithmetic needs parsing first. On copies stored
     * before the field existed it reads as null.
     */
    private String birthday;

    public String getGuid() {
        return guid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
