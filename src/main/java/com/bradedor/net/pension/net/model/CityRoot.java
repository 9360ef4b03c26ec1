/*
 * Response wrapper with a status code and the list of cities as data.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 城市列表返回
 */
public class CityRoot {

    private int code;
    private List<City> data;

    public int getCode() {
        return code;
    }

    public List<City> getData() {
        return data;
    }
}
