/*
 * Keeps the very list passed to the constructor or setter, so later changes to that list show
 * through getArticles.
 */
package com.garneno.wotu.middleware.wechat.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 图文消息: the articles of a news message (1 to 8).
 */
public class WxTWmsg implements Serializable {
    private List<Article> articles;

    public WxTWmsg() {
    }

    public WxTWmsg(List<Article> articles) {
        this.articles = articles;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(final List<Article> articles) {
        this.articles = articles;
    }
}
