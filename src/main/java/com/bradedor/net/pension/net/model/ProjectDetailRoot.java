/*
 * Response wrapper pairing a status code with a single project as its payload.
 */
package com.bradedor.net.pension.net.model;

/**
 * 项目详情返回
 */
public class ProjectDetailRoot {

    private int code;
    private ProjectBean data;

    public int getCode() {
        return code;
    }

    public ProjectBean getData() {
        return data;
    }
}
