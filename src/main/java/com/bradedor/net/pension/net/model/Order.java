/*
 * Serializable order record that joins the product (proGuid, proTitle, picUrl), the departure
 * date, the trip it belongs to, the pricing, the status, the assigned steward and the rating
 * fields. Every field is read-only here.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;

/**
 * 订单：status 1 待支付 … 6。
 */
public class Order implements Serializable {

    private String guid;
    private String proGuid;
    private String proTitle;
    private String picUrl;
    /**
     * startDate is kept as a string, so any date arithmetic needs parsing by the caller first.
     */
    private String startDate;
    private String tripGuid;
    /**
     * price and amount are doubles, so money values carry binary floating-point rounding; format
     * them for display rather than comparing them for exact equality.
     */
    private double price;
    private int peoNum;
    private double amount;
    private int status;
    private String stewardId;
    private String stewardName;
    private String stewardPhone;
    private int highRate;
    private int evaluateScore;

    public String getGuid() {
        return guid;
    }

    public String getProGuid() {
        return proGuid;
    }

    public String getProTitle() {
        return proTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTripGuid() {
        return tripGuid;
    }

    public double getPrice() {
        return price;
    }

    public int getPeoNum() {
        return peoNum;
    }

    public double getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public String getStewardId() {
        return stewardId;
    }

    public String getStewardName() {
        return stewardName;
    }

    public String getStewardPhone() {
        return stewardPhone;
    }

    public int getHighRate() {
        return highRate;
    }

    public int getEvaluateScore() {
        return evaluateScore;
    }
}
