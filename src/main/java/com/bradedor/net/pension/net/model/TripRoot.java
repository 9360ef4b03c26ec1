/*
 * Paged trip response. totalNum is the full count across all pages, while trips holds only the
 * current page, so more pages remain while the number loaded is below totalNum.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 行程列表返回
 */
public class TripRoot {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * 行程分页
     */
    public static class DataBean {

        private int totalNum;
        private List<TripBean> trips;

        public int getTotalNum() {
            return totalNum;
        }

        public List<TripBean> getTrips() {
            return trips;
        }
    }
}
