/*
 * Request body for posting a comment: the news id and text, plus a comment_id with the
 * three-argument constructor; with two arguments comment_id stays null.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class CommentBody {

    @SerializedName("news_id")
    private String mNewsId;

    @SerializedName("content")
    private String mContent;

    @SerializedName("comment_id")
    private String mCommentId;

    public CommentBody(String newsId, String content) {
        mNewsId = newsId;
        mContent = content;
    }

    public CommentBody(String newsId, String content, String commentId) {
        mNewsId = newsId;
        mContent = content;
        mCommentId = commentId;
    }
}
