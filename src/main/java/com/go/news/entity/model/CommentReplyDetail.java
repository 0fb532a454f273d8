/*
 * One entry of a reply's details list, pairing the entry's text with the NewsUser who wrote it,
 * both read from JSON by Gson.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class CommentReplyDetail {

    @SerializedName("content")
    private String mContent;

    @SerializedName("user")
    private NewsUser mUser;

    public NewsUser getUser() {
        return mUser;
    }

    public String getContent() {
        return mContent;
    }

    public void setUser(NewsUser user) {
        mUser = user;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
