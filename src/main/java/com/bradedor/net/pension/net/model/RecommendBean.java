/*
 * Home feed payload that bundles three independent lists; it has no status code of its own, so it
 * can sit inside an envelope such as HttpResult.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 首页推荐：标签、轮播图、文章。
 */
public class RecommendBean {

    private List<Tag> tags;
    private List<Banner> banners;
    private List<Article> articles;

    public List<Tag> getTags() {
        return tags;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
