/*
 * Minimal response carrying only code and msg, with no payload field at all.
 */
package com.bradedor.net.pension.net.model;

/**
 * 只带状态的返回：code 和 msg。
 */
public class CommonRoot {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
