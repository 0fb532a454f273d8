/*
 * Holds one comment as Gson parses it: id, time, text, like and reply counts, the author as a
 * nested NewsUser, and a like flag. It is Parcelable, and its constructor and writeToParcel must
 * keep the same field order. Without that order, values shift into the wrong fields when a comment
 * is passed between components.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsComment implements Parcelable {

    @SerializedName("comment_id")
    private String mId;
    @SerializedName("comment_time")
    private long mCommentTime;
    @SerializedName("content")
    private String mContent;
    @SerializedName("like_count")
    private int mLikeCount;
    @SerializedName("reply_count")
    private int mReplyCount;
    @SerializedName("user")
    private NewsUser mUser;
    @SerializedName("like")
    private boolean mIsLike;


    protected NewsComment(Parcel in) {
        mId = in.readString();
        mCommentTime = in.readLong();
        mContent = in.readString();
        mLikeCount = in.readInt();
        mReplyCount = in.readInt();
        // The author is read through NewsUser's own creator, and a null user written by
        // writeParcelable comes back as null.
        mUser = in.readParcelable(NewsUser.class.getClassLoader());
        // Any nonzero int reads as true, while writeToParcel only ever writes 1 or 0.
        mIsLike = in.readInt() != 0;
    }

    public NewsComment() {
    }

    public boolean isLike() {
        return mIsLike;
    }

    public void setLike(boolean like) {
        mIsLike = like;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getCommentTime() {
        return mCommentTime;
    }

    public void setCommentTime(long commentTime) {
        mCommentTime = commentTime;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public NewsUser getUser() {
        return mUser;
    }

    public void setUser(NewsUser user) {
        mUser = user;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public int getReplyCount() {
        return mReplyCount;
    }

    public void setReplyCount(int replyCount) {
        mReplyCount = replyCount;
    }

    /**
     * Android rebuilds NewsComment from a Parcel through this creator, which delegates to the
     * protected constructor above.
     */
    public static final Creator<NewsComment> CREATOR = new Creator<NewsComment>() {
        @Override
        public NewsComment createFromParcel(Parcel in) {
            return new NewsComment(in);
        }

        @Override
        public NewsComment[] newArray(int size) {
            return new NewsComment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly: string, long, string, int, int,
        // parcelable, int.
        dest.writeString(mId);
        dest.writeLong(mCommentTime);
        dest.writeString(mContent);
        dest.writeInt(mLikeCount);
        dest.writeInt(mReplyCount);
        dest.writeParcelable(mUser, flags);
        dest.writeInt(mIsLike ? 1 : 0);
    }
}
