/*
 * One comment on an article, with the author's name and avatar, the text and the time. atComment
 * forms a chain: a reply holds the comment it answers, which may hold another in turn, so code
 * walking the chain must stop at null.
 */
package com.bradedor.net.pension.net.model;

/**
 * 文章评论，atComment 为被回复的评论。
 */
public class ArticleComment {

    private String guid;
    private String userName;
    private String avatar;
    private String comment;
    private String createTime;
    private ArticleComment atComment;

    public String getGuid() {
        return guid;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public ArticleComment getAtComment() {
        return atComment;
    }
}
