/*
 * Serializable record of one trip: its product and order identifiers, dates, status codes, day
 * counts, picture data and a copy of the assigned steward's contact and rating fields. Each field
 * has a getter and setter that store and return the value unchanged. None of the values is
 * validated or derived from another. Unset strings and lists are null and unset numbers are zero.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * 游记数据
 */
public class TripBean implements Serializable {

    /**
     * Dates and the creation time are kept as strings exactly as supplied; nothing here parses or
     * compares them.
     */
    private String createTime;
    private String endDate;
    /**
     * Status codes are bare ints whose meanings are not defined in this class. Zero is also the
     * value an unset field holds.
     */
    private int evaluateStatus;
    private String guid;
    private String orderGuid;
    private String orderMemGuid;
    private String picUrl;
    private String proGuid;
    private String proTitle;
    /**
     * remainDays and totalDays are set independently and are not computed from startDate and
     * endDate, so they can disagree if callers set them apart.
     */
    private int remainDays;
    private String startDate;
    private String stewardId;
    private String stewardName;
    private String stewardPhone;
    private String stewardSign;
    private String stewardAvatar;
    /**
     * These steward fields repeat StewardBean's, but the average score here is an int, so a
     * fractional score cannot be held.
     */
    private int stewardAvgScore;
    private int stewardTotalNum;
    private int tripStatus;
    private int totalDays;
    /**
     * Wildcard lists: callers can read elements only as Object and must cast them, and the setters
     * accept a list of any element type.
     */
    private List<?> items;
    private List<?> picsUrl;

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    public void setEvaluateStatus(int evaluateStatus) {
        this.evaluateStatus = evaluateStatus;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public String getOrderMemGuid() {
        return orderMemGuid;
    }

    public void setOrderMemGuid(String orderMemGuid) {
        this.orderMemGuid = orderMemGuid;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getProGuid() {
        return proGuid;
    }

    public void setProGuid(String proGuid) {
        this.proGuid = proGuid;
    }

    public String getProTitle() {
        return proTitle;
    }

    public void setProTitle(String proTitle) {
        this.proTitle = proTitle;
    }

    public int getRemainDays() {
        return remainDays;
    }

    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStewardId() {
        return stewardId;
    }

    public void setStewardId(String stewardId) {
        this.stewardId = stewardId;
    }

    public String getStewardName() {
        return stewardName;
    }

    public void setStewardName(String stewardName) {
        this.stewardName = stewardName;
    }

    public String getStewardPhone() {
        return stewardPhone;
    }

    public void setStewardPhone(String stewardPhone) {
        this.stewardPhone = stewardPhone;
    }

    public String getStewardAvatar() {
        return stewardAvatar;
    }

    public void setStewardAvatar(String stewardAvatar) {
        this.stewardAvatar = stewardAvatar;
    }

    public String getStewardSign() {
        return stewardSign;
    }

    public void setStewardSign(String stewardSign) {
        this.stewardSign = stewardSign;
    }

    public int getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(int tripStatus) {
        this.tripStatus = tripStatus;
    }

    public List<?> getItems() {
        return items;
    }

    public void setItems(List<?> items) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // getItems. setPicsUrl works the same way.
        this.items = items;
    }

    public int getStewardAvgScore() {
        return stewardAvgScore;
    }

    public void setStewardAvgScore(int stewardAvgScore) {
        this.stewardAvgScore = stewardAvgScore;
    }

    public int getStewardTotalNum() {
        return stewardTotalNum;
    }

    public void setStewardTotalNum(int stewardTotalNum) {
        this.stewardTotalNum = stewardTotalNum;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public List<?> getPicsUrl() {
        return picsUrl;
    }

    public void setPicsUrl(List<?> picsUrl) {
        this.picsUrl = picsUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
