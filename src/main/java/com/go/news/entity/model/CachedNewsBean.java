/*
 * Stores a NewsBean as a Room row keyed by its news id, keeping the whole bean as a Gson JSON
 * string plus the time it was cached. convert builds one row from one bean and stamps it with the
 * current time in milliseconds, and convertList maps a list through convert using one shared Gson
 * instance. The column-name constants let other code refer to the id and time columns by the same
 * strings the annotations use.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = CachedNewsBean.TABLE_NAME)
public class CachedNewsBean {

    @Ignore
    public static final String COLUMN_NEWS_ID = "news_id";
    @Ignore
    public static final String COLUMN_CACHED_TIME = "cached_time";
    public static final String TABLE_NAME = "cached_news";

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = COLUMN_NEWS_ID)
    private String newsId;

    @ColumnInfo(name = "content")
    private String content;

    @ColumnInfo(name = COLUMN_CACHED_TIME)
    private long cachedTime;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCachedTime() {
        return cachedTime;
    }

    public void setCachedTime(long cachedTime) {
        this.cachedTime = cachedTime;
    }

    public static @Nullable
    CachedNewsBean convert(Gson gson, NewsBean newsBean) {
        // A null Gson is rejected with an exception, while a null bean just yields null;
        // convertList relies on this, so a null element in its input becomes a null element in its
        // output.
        if (gson == null) {
            throw new IllegalArgumentException("gson cannot be null");
        }
        if (newsBean == null) {
            return null;
        }

        CachedNewsBean cachedNews = new CachedNewsBean();
        cachedNews.setNewsId(newsBean.getNewsId());
        cachedNews.setContent(gson.toJson(newsBean, NewsBean.class));
        cachedNews.setCachedTime(System.currentTimeMillis());

        return cachedNews;
    }

    public static List<CachedNewsBean> convertList(List<NewsBean> newsBeans) {
        List<CachedNewsBean> cachedNewsBeans = new ArrayList<>(newsBeans.size());
        Gson gson = new Gson();
        for (NewsBean newsBean : newsBeans) {
            cachedNewsBeans.add(convert(gson, newsBean));
        }

        return cachedNewsBeans;
    }
}
