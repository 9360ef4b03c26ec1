/*
 * Carousel item made of an image and a target; resType is a String, so checks against its codes
 * must use string equality, not int comparison.
 */
package com.bradedor.net.pension.net.model;

/**
 * 轮播图：resType 200 项目、100 文章、10 链接。
 */
public class Banner {

    private String picUrl;
    private String resType;
    private String resId;
    private String resUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public String getResType() {
        return resType;
    }

    public String getResId() {
        return resId;
    }

    public String getResUrl() {
        return resUrl;
    }
}
