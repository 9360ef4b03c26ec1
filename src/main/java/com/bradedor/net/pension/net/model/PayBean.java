/*
 * Serializable holder for three payment strings: order info, tn and txnTime. The accessors store
 * and return each value as given, with no checks, and any field left unset stays null.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;

/**
 * 支付助手
 */

public class PayBean implements Serializable {

    private String orderInfo;
    private String tn;
    private String txnTime;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getTxnTime() {
        return txnTime;
    }

    public void setTxnTime(String txnTime) {
        this.txnTime = txnTime;
    }
}
