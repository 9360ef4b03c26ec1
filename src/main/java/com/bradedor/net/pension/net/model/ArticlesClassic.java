/*
 * A category's article list, plus an int flag that describes the category itself rather than any
 * single article.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 文章列表，isLike 为当前分类是否已关注。
 */
public class ArticlesClassic {

    private int isLike;
    private List<Article> articles;

    public int getIsLike() {
        return isLike;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
