/*
 * Carries the access token and openid, the two values a follow-up user info lookup needs.
 */
package com.bradedor.net.pension.net.model;

/**
 * 微信授权 access_token 返回，字段按微信接口的 JSON 键命名。
 */
public class WxToken {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
