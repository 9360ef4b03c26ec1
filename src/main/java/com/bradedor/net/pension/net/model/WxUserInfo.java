/*
 * Carries only two values of the user info reply: the nickname and the avatar image URL.
 */
package com.bradedor.net.pension.net.model;

/**
 * 微信用户信息返回，字段按微信接口的 JSON 键命名。
 */
public class WxUserInfo {

    private String nickname;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
