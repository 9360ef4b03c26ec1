/*
 * Response wrapper pairing a status code with a single article as its payload.
 */
package com.bradedor.net.pension.net.model;

/**
 * 文章详情返回
 */
public class ArticleInfoRoot {

    private int code;
    private Article data;

    public int getCode() {
        return code;
    }

    public Article getData() {
        return data;
    }
}
