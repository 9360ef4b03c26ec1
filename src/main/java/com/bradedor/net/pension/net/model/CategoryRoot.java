/*
 * Response wrapper with a status code and the list of categories as data.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 专题分类列表返回
 */
public class CategoryRoot {

    private int code;
    private List<Category> data;

    public int getCode() {
        return code;
    }

    public List<Category> getData() {
        return data;
    }
}
