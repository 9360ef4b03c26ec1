/*
 * Personal center payload that carries only a message count.
 */
package com.bradedor.net.pension.net.model;

/**
 * 个人中心数据
 */
public class UserCenterBean {

    private int msgNum;

    public int getMsgNum() {
        return msgNum;
    }
}
