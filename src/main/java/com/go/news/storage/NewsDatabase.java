/*
 * SQLiteOpenHelper for the news module: it opens the database file, builds all the tables the
 * first time the file is created, and hands the connection to CommentDraftManager. Table names
 * come from the entity classes, while the column names are written out here and must match the
 * strings CommentDraftManager uses to read and write rows.
 */
package com.go.news.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.go.news.entity.model.CachedNewsBean;
import com.go.news.entity.model.CommentDraft;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsChannel;

/**
 * The news module's database. Its tables follow the entities' Room annotations: "news"
 * (NewsBean), "cached_news" (CachedNewsBean), "comment_draft" (CommentDraft) and "channel"
 * (NewsChannel).
 */
class NewsDatabase extends SQLiteOpenHelper {

    /**
     * File name in the app's database directory; one file serves all four tables.
     */
    private static final String NAME = "news_sdk.db";
    /**
     * A stored file with a lower version makes SQLiteOpenHelper call onUpgrade; a file that
     * already exists at this version runs neither callback.
     */
    private static final int VERSION = 1;

    NewsDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Runs only when the file does not exist yet; changing the schema here has no effect on a
     * database already created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id as TEXT PRIMARY KEY lets insertWithOnConflict with CONFLICT_REPLACE swap out a row of
        // the same news; the NOT NULL columns are always filled because toValues puts every one of
        // them.
        db.execSQL("CREATE TABLE " + NewsBean.TABLE_NAME + " ("
                + "id TEXT PRIMARY KEY, "
                + "title TEXT, "
                + "article_type INTEGER NOT NULL, "
                + "article_url TEXT, "
                + "source TEXT, "
                + "bury_count INTEGER NOT NULL, "
                + "comment_count INTEGER NOT NULL, "
                + "read INTEGER NOT NULL, "
                + "behot_time INTEGER NOT NULL, "
                + "sub_type INTEGER NOT NULL, "
                + "publish_time INTEGER NOT NULL, "
                + "images_json TEXT, "
                + "label_json TEXT, "
                + "object_json TEXT, "
                + "hot_label_json TEXT, "
                + "channel_json TEXT, "
                + "highlight_title TEXT, "
                + "desktop_tab INTEGER NOT NULL, "
                + "is_desktop_ad INTEGER NOT NULL, "
                + "ad_show INTEGER NOT NULL, "
                + "like_state INTEGER NOT NULL, "
                + "like_count INTEGER NOT NULL, "
                + "dislike_count INTEGER NOT NULL, "
                + "partner_id INTEGER NOT NULL, "
                + "detail_type INTEGER NOT NULL, "
                + "open_type INTEGER NOT NULL, "
                + "save INTEGER NOT NULL)");
        // Each row keeps a whole news as JSON in content, keyed by its news id, with the time it
        // was cached.
        db.execSQL("CREATE TABLE " + CachedNewsBean.TABLE_NAME + " ("
                + CachedNewsBean.COLUMN_NEWS_ID + " TEXT PRIMARY KEY NOT NULL, "
                + "content TEXT, "
                + CachedNewsBean.COLUMN_CACHED_TIME + " INTEGER NOT NULL)");
        // One draft per news id, thanks to the primary key.
        db.execSQL("CREATE TABLE " + CommentDraft.TABLE_NAME + " ("
                + "id TEXT PRIMARY KEY, "
                + "content TEXT)");
        // An INTEGER PRIMARY KEY column is SQLite's own rowid, so channel ids are the row ids.
        db.execSQL("CREATE TABLE " + NewsChannel.TABLE_NAME + " ("
                + "id INTEGER PRIMARY KEY NOT NULL, "
                + "name TEXT, "
                + "order_number INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
