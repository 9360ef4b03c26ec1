/*
 * Payment check response with code, msg and a nested result. result is text, so testing whether an
 * order is paid means comparing the string with "true", not reading a boolean.
 */
package com.bradedor.net.pension.net.model;

/**
 * 支付结果查询返回，data.result 为 "true" 表示已支付。
 */
public class QueryTnRoot {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * 查询结果
     */
    public static class DataBean {

        private String result;

        public String getResult() {
            return result;
        }
    }
}
