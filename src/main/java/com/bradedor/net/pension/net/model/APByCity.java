/*
 * Groups one city's articles and projects with their counts; the counts are separate fields, so
 * nothing here ties them to the list sizes.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 城市下的文章与项目
 */
public class APByCity {

    private int articleNum;
    private int projectNum;
    private List<Article> articles;
    private List<ProjectBean> projects;

    public int getArticleNum() {
        return articleNum;
    }

    public int getProjectNum() {
        return projectNum;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public List<ProjectBean> getProjects() {
        return projects;
    }
}
