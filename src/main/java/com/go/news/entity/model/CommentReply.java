/*
 * Extends NewsComment with reply data read from JSON: a list of reply details, a reply id and a
 * reply time. Gson fills the inherited comment fields as well as these three.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentReply extends NewsComment {

    @SerializedName("details")
    private List<CommentReplyDetail> mReplyDetails;

    @SerializedName("reply_id")
    private String mReplyId;

    @SerializedName("reply_time")
    private long mReplyTime;

    /**
     * Returns the list Gson built, or null when the JSON had no details key.
     */
    public List<CommentReplyDetail> getReplyDetails() {
        return mReplyDetails;
    }

    public String getReplyId() {
        return mReplyId;
    }

    public long getReplyTime() {
        return mReplyTime;
    }

    public void setReplyDetails(List<CommentReplyDetail> replyDetails) {
        mReplyDetails = replyDetails;
    }

    public void setReplyId(String replyId) {
        mReplyId = replyId;
    }

    public void setReplyTime(long replyTime) {
        mReplyTime = replyTime;
    }
}
