/*
 * Response wrapper with a status code and the list of contacts as data.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 联系人列表返回
 */
public class PersonRoot {

    private int code;
    private List<ContactBean> data;

    public int getCode() {
        return code;
    }

    public List<ContactBean> getData() {
        return data;
    }
}
