/*
 * A city with id, name and picture; it is Serializable, so a City can go through Java
 * serialization as one whole object.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {

    private String guid;
    private String cityName;
    private String picUrl;

    public String getGuid() {
        return guid;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
