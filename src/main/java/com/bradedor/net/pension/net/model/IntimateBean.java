/*
 * Links a user profile to an int status that tells how far the pairing request has got.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;

/**
 * 亲密账号：status 1 已添加，2 等待对方通过。
 */
public class IntimateBean implements Serializable {

    private int status;
    private UserBean user;

    public int getStatus() {
        return status;
    }

    public UserBean getUser() {
        return user;
    }
}
