/*
 * One page of comments from JSON, with the next_cursor value the server sent, which reads 0 when
 * the key is absent.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsResponse {

    @SerializedName("comments")
    private List<NewsComment> mComments;

    @SerializedName("next_cursor")
    private long mNextCursor;

    public List<NewsComment> getComments() {
        return mComments;
    }

    public long getNextCursor() {
        return mNextCursor;
    }
}
