/*
 * A tag with id, display name and picture; every field is read-only through getters.
 */
package com.bradedor.net.pension.net.model;

/**
 * 标签
 */
public class Tag {

    private String guid;
    private String tagName;
    private String picUrl;

    public String getGuid() {
        return guid;
    }

    public String getTagName() {
        return tagName;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
