/*
 * Status response whose payload is a plain string rather than an object, read through getData().
 */
package com.bradedor.net.pension.net.model;

/**
 * 基础返回：code、msg，以及字符串形式的 data（如上传头像后的图片地址）。
 */
public class BaseRoot {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
