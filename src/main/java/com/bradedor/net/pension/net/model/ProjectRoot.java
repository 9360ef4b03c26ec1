/*
 * Response wrapper with a status code and a list of projects as data.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 项目列表返回
 */
public class ProjectRoot {

    private int code;
    private List<ProjectBean> data;

    public int getCode() {
        return code;
    }

    public List<ProjectBean> getData() {
        return data;
    }
}
