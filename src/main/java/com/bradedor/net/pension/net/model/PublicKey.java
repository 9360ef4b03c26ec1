/*
 * Response holding only a nested data object with the key string; it has no code field to check.
 */
package com.bradedor.net.pension.net.model;

/**
 * 注册加密用的公钥返回
 */
public class PublicKey {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * 公钥
     */
    public static class DataBean {

        private String publickey;

        public String getPublickey() {
            return publickey;
        }
    }
}
