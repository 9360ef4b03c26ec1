/*
 * Serializable product record with its text, pricing, duration and departure groups. standardPrice
 * sits on the product, while each Group carries its own proPrice, so the price for one date can
 * differ from the standard one. Only isWish has a setter, so the wish state can change locally;
 * everything else is read-only.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目（产品），groups 为团期。
 */
public class ProjectBean implements Serializable {

    private String guid;
    private String proTitle;
    private String proDesc;
    private String picUrl;
    private String cityName;
    private double standardPrice;
    private int proDays;
    private String introduce;
    private String item;
    private String createTime;
    private int isWish;
    /**
     * groups can hold several dates. Group is Serializable too, so the whole product, groups
     * included, survives serialization.
     */
    private List<Group> groups;

    public String getGuid() {
        return guid;
    }

    public String getProTitle() {
        return proTitle;
    }

    public String getProDesc() {
        return proDesc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCityName() {
        return cityName;
    }

    public double getStandardPrice() {
        return standardPrice;
    }

    public int getProDays() {
        return proDays;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getItem() {
        return item;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getIsWish() {
        return isWish;
    }

    public void setIsWish(int isWish) {
        this.isWish = isWish;
    }

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * 团期：startDate 为出发日期的时间戳（毫秒）。
     */
    public static class Group implements Serializable {

        /**
         * startDate is a millisecond timestamp stored as a String, so it must be parsed to a long
         * before a date can be built from it.
         */
        private String startDate;
        private String dayWeek;
        private double proPrice;

        public String getStartDate() {
            return startDate;
        }

        public String getDayWeek() {
            return dayWeek;
        }

        public double getProPrice() {
            return proPrice;
        }
    }
}
