/*
 * Describes one article with its author, media, engagement counts, tags, nested comments and
 * linked projects. Only likeCount and isLike have setters, so a caller can update the like state
 * locally after a like or unlike without fetching the article again; every other field is
 * read-only here.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 文章
 */
public class Article {

    private String guid;
    private String title;
    private String introduce;
    private String contentDetail;
    private String picUrl;
    /**
     * widthHeight is one string rather than two numbers, so any caller needing the dimensions must
     * parse it.
     */
    private String widthHeight;
    private String authorName;
    private String avatar;
    private String city;
    private String createTime;
    private String shareUrl;
    private int commentCount;
    private int likeCount;
    /**
     * isLike is an int flag, not a boolean, so callers compare it with a number.
     */
    private int isLike;
    private List<Tag> tagList;
    /**
     * Comments come nested inside the article, and each may point at the comment it replies to.
     */
    private List<ArticleComment> comments;
    private List<ProjectBean> projects;

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getContentDetail() {
        return contentDetail;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getWidthHeight() {
        return widthHeight;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public List<ArticleComment> getComments() {
        return comments;
    }

    public List<ProjectBean> getProjects() {
        return projects;
    }
}
