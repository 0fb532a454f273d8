/*
 * Room entity holding an unsent comment's text for a news item, one row per news id, since that id
 * is the primary key.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = CommentDraft.TABLE_NAME)
public class CommentDraft {

    public static final String TABLE_NAME = "comment_draft";

    /**
     * The key column is named id in the table even though it holds a news id, so queries must use
     * id.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    private String mNewsId;

    @ColumnInfo(name = "content")
    private String mContent;

    public String getNewsId() {
        return mNewsId;
    }

    public void setNewsId(String id) {
        mNewsId = id;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
