/*
 * Response wrapper with code and msg whose payload is a PayBean holding the payment order data.
 */
package com.bradedor.net.pension.net.model;

/**
 * 支付下单返回
 */
public class PayRoot {

    private int code;
    private String msg;
    private PayBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public PayBean getData() {
        return data;
    }
}
