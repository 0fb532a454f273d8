package com.go.news.activity.newslist.view;

/**
 * The news list screen as its helper sees it.
 */
public interface NewsListView {
}
