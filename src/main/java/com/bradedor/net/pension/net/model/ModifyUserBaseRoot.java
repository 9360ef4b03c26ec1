/*
 * Response wrapper with code and msg whose payload is the updated UserBean; it has the same shape
 * as UserSettingRoot.
 */
package com.bradedor.net.pension.net.model;

/**
 * 修改用户资料返回（注册流程）
 */
public class ModifyUserBaseRoot {

    private int code;
    private String msg;
    private UserBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserBean getData() {
        return data;
    }
}
