/*
 * Generic envelope; the payload type T is chosen at each use, so this one class can wrap any
 * response shape.
 */
package com.bradedor.net.pension.net.model;

/**
 * 通用返回结构：code 为 1 表示成功，2 表示需要重新登录，其他值时 msg 带出错信息。
 */
public class HttpResult<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
