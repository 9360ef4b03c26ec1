/*
 * Serializable pairing of an access token string with the UserBean it belongs to. Each value is
 * set and read back unchanged through its own accessor pair.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String ACCESS_TOKEN;
    private UserBean user;

    public String getACCESS_TOKEN() {
        return ACCESS_TOKEN;
    }

    public void setACCESS_TOKEN(String ACCESS_TOKEN) {
        this.ACCESS_TOKEN = ACCESS_TOKEN;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

}
