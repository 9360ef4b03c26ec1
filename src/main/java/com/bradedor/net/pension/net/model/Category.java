/*
 * A topic category with id, display name, picture and like count; every field is read-only through
 * getters.
 */
package com.bradedor.net.pension.net.model;

/**
 * 专题分类
 */
public class Category {

    private String guid;
    private String categoryName;
    private String picUrl;
    private int likeCount;

    public String getGuid() {
        return guid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
