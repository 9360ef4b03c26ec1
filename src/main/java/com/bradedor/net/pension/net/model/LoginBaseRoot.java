/*
 * Response wrapper with code and msg whose payload is a UserInfo, not the UserBean used by the
 * profile responses.
 */
package com.bradedor.net.pension.net.model;

/**
 * 注册返回
 */
public class LoginBaseRoot {

    private int code;
    private String msg;
    private UserInfo data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getData() {
        return data;
    }
}
