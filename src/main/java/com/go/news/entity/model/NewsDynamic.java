/*
 * Carries the like, dislike, collect and comment-count state of a news item as Gson parses it from
 * a response. It has only getters, so values are set solely by Gson through reflection. Absent
 * keys leave false or 0.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Describe 资讯外显
 */

public class NewsDynamic{

    /**
     * 是否点赞
     */
    @SerializedName("like")
    private boolean mLike;
    /**
     * 点赞数
     */
    @SerializedName("like_count")
    private int mLikeCount;
    /**
     * 是否不喜欢
     */
    @SerializedName("dislike")
    private boolean mDislike;
    /**
     * 不喜欢数
     */
    @SerializedName("dislike_count")
    private int mDislikeCount;
    /**
     * 是否收藏
     */
    @SerializedName("collect")
    private boolean mCollect;
    /**
     * 评论数
     */
    @SerializedName("comment_count")
    private int mCommentCount;

    public boolean isLike() {
        return mLike;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public boolean isDislike() {
        return mDislike;
    }

    public int getDislikeCount() {
        return mDislikeCount;
    }

    public boolean isCollect() {
        return mCollect;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    @Override
    public String toString() {
        // Prints every field except the comment count.
        return "喜欢" + isLike() + "，喜欢的个数" + getLikeCount()
                + "不喜欢" + isDislike() + ",不喜欢的个数" + getDislikeCount()
                + "，收藏" + isCollect();
    }
}
