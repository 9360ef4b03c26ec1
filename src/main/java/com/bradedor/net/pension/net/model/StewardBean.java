/*
 * Serializable holder for one steward's profile as plain fields, with a getter and setter pair for
 * each. Values are stored and returned unchanged, so unset strings are null and unset numbers are
 * zero.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;

/**
 * 管家
 */

public class StewardBean implements Serializable {
    private int level;

    private String stewardAvatar;
    /**
     * This is a float, while TripBean holds a field of the same name as an int. Copying a value
     * from here to there needs an explicit cast, which drops the fraction, so 4.7 becomes 4.
     */
    private float stewardAvgScore;
    private String stewardId;
    private String stewardName;
    private String stewardPhone;
    private String stewardSign;
    private int stewardTotalNum;


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getStewardAvatar() {
        return stewardAvatar;
    }

    public void setStewardAvatar(String stewardAvatar) {
        this.stewardAvatar = stewardAvatar;
    }

    public float getStewardAvgScore() {
        return stewardAvgScore;
    }

    public void setStewardAvgScore(float stewardAvgScore) {
        this.stewardAvgScore = stewardAvgScore;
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

    public String getStewardSign() {
        return stewardSign;
    }

    public void setStewardSign(String stewardSign) {
        this.stewardSign = stewardSign;
    }

    public int getStewardTotalNum() {
        return stewardTotalNum;
    }

    public void setStewardTotalNum(int stewardTotalNum) {
        this.stewardTotalNum = stewardTotalNum;
    }
}
