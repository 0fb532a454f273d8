/*
 * Maps a news list response: regular and hot items as NewsBean lists, a server timestamp and an
 * offset. mServerTime is a boxed Long, so it is null when the key is missing, while mOffset falls
 * back to 0. Missing lists are null, not empty.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsListResponse {

    /**
     * 当前请求的时间戳
     */
    @SerializedName("server_time")
    Long mServerTime;

    /**
     * 资讯列表
     */
    @SerializedName("items")
    List<NewsBean> mNewsList;

    /**
     * 热闻列表
     */
    @SerializedName("hot_items")
    List<NewsBean> mHotNewsList;

    /**
     * 服务器偏移量
     */
    @SerializedName("offset")
    int mOffset;

    public List<NewsBean> getHotNewsList() {
        return mHotNewsList;
    }

    public Long getServerTime() {
        return mServerTime;
    }

    public List<NewsBean> getNewsList() {
        return mNewsList;
    }

    public int getOffset() {
        return mOffset;
    }
}
