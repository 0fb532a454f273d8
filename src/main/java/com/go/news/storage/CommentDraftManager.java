/*
 * A single shared instance opens NewsDatabase the first time it is needed and reads and writes its
 * tables with plain SQLiteDatabase calls. Comment drafts and hot news rows are keyed by news id,
 * so saving with CONFLICT_REPLACE swaps out an earlier row of the same id. Hot news are stored one
 * column per field through toValues and read back by readNews, so both must keep the column names
 * that NewsDatabase creates. Cached news are stored whole, as one JSON string per row, and are
 * parsed again with Gson on reading. Lists are read back in rowid order.
 */
package com.go.news.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.go.news.NewsSDK;
import com.go.news.entity.model.CachedNewsBean;
import com.go.news.entity.model.CommentDraft;
import com.go.news.entity.model.NewsBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * The news module's local store: comment drafts, the hot news list with its read and saved
 * states, and the news cached for the recommend screen. Every method touches the database, so
 * call them off the main thread where the callers can.
 */
public class CommentDraftManager {

    /**
     * Created lazily by getDatabase and kept for the life of the process.
     */
    private NewsDatabase mDatabase;

    private static final class InstanceHolder {
        private static final CommentDraftManager INSTANCE = new CommentDraftManager();
    }

    private CommentDraftManager() {

    }

    public static CommentDraftManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Synchronized so two threads cannot each create a helper; getWritableDatabase opens the file,
     * creating the tables through onCreate the first time.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = new NewsDatabase(NewsSDK.getContext());
        }
        return mDatabase.getWritableDatabase();
    }

    /**
     * @return the draft kept for this news, or null
     */
    public CommentDraft getDraft(String newsId) {
        Cursor cursor = getDatabase().query(CommentDraft.TABLE_NAME, new String[]{"id", "content"},
                "id = ?", new String[]{newsId}, null, null, null);
        try {
            // The id is the table's primary key, so at most one row can match.
            if (cursor.moveToFirst()) {
                CommentDraft draft = new CommentDraft();
                draft.setNewsId(cursor.getString(0));
                draft.setContent(cursor.getString(1));
                return draft;
            }
            return null;
        } finally {
            // Runs even after the return above, so the cursor is closed on both the found and the
            // not-found path.
            cursor.close();
        }
    }

    /**
     * Keeps the draft, replacing an earlier one of the same news.
     */
    public void saveDraft(CommentDraft draft) {
        ContentValues values = new ContentValues();
        values.put("id", draft.getNewsId());
        values.put("content", draft.getContent());
        // Since id is the primary key, a second save for the same news deletes the old row and
        // inserts the new one, leaving exactly one draft per news.
        getDatabase().insertWithOnConflict(CommentDraft.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteDraft(String newsId) {
        getDatabase().delete(CommentDraft.TABLE_NAME, "id = ?", new String[]{newsId});
    }

    /**
     * @return the stored hot news in the order they were stored
     */
    public List<NewsBean> getHotNewsList() {
        List<NewsBean> newsList = new ArrayList<>();
        // Ordering by rowid gives insertion order; a row replaced by CONFLICT_REPLACE gets a new
        // rowid and so sorts last.
        Cursor cursor = getDatabase().query(NewsBean.TABLE_NAME, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                newsList.add(readNews(cursor));
            }
        } finally {
            cursor.close();
        }
        return newsList;
    }

    public void clearHotNews() {
        getDatabase().delete(NewsBean.TABLE_NAME, null, null);
    }

    /**
     * Adds the news after those stored; a news stored before is replaced and moves to the end.
     */
    public void saveHotNews(List<NewsBean> newsList) {
        SQLiteDatabase db = getDatabase();
        // One transaction makes the batch all-or-nothing and commits once rather than once per
        // row.
        db.beginTransaction();
        try {
            for (NewsBean news : newsList) {
                db.insertWithOnConflict(NewsBean.TABLE_NAME, null, toValues(news), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark endTransaction rolls back, so an exception on any row leaves the
            // stored list as it was before the call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the news' current state (read, saved, counts...) over its stored row, keeping its
     * place; a news not stored yet is added.
     */
    public void updateNews(NewsBean news) {
        ContentValues values = toValues(news);
        SQLiteDatabase db = getDatabase();
        // update returns the number of rows changed; it keeps the row's rowid, which is why the
        // news keeps its place in getHotNewsList, unlike insertWithOnConflict.
        if (db.update(NewsBean.TABLE_NAME, values, "id = ?", new String[]{news.getNewsId()}) == 0) {
            // Only reached when no row had this id; the new row gets the next rowid and sorts
            // last.
            db.insert(NewsBean.TABLE_NAME, null, values);
        }
    }

    /**
     * Sets the saved flag of a stored news; a news that is not stored is left alone.
     */
    public void updateSavedState(String newsId, boolean saved) {
        ContentValues values = new ContentValues();
        values.put("save", saved ? 1 : 0);
        // Touches only the save column; if no row has this id, update changes 0 rows and nothing
        // is inserted.
        getDatabase().update(NewsBean.TABLE_NAME, values, "id = ?", new String[]{newsId});
    }

    /**
     * @return the news cached for the recommend screen, in the order they were cached
     */
    public List<NewsBean> getCachedNewsList() {
        List<NewsBean> newsList = new ArrayList<>();
        // Each cached row holds a whole NewsBean as JSON in its content column.
        Gson gson = new Gson();
        Cursor cursor = getDatabase().query(CachedNewsBean.TABLE_NAME, new String[]{"content"},
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                try {
                    NewsBean news = gson.fromJson(cursor.getString(0), NewsBean.class);
                    // A null result, for example from a null content value, is skipped as well, so
                    // the list never holds null.
                    if (news != null) {
                        newsList.add(news);
                    }
                } catch (JsonSyntaxException e) {
                    // A row that no longer parses is skipped.
                }
            }
        } finally {
            cursor.close();
        }
        return newsList;
    }

    /**
     * Replaces the cached news with these.
     */
    public void replaceCachedNews(List<NewsBean> newsList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Deleting inside the transaction means a failure during the inserts rolls back to the
            // old cache instead of leaving it empty.
            db.delete(CachedNewsBean.TABLE_NAME, null, null);
            for (CachedNewsBean cachedNews : CachedNewsBean.convertList(newsList)) {
                ContentValues values = new ContentValues();
                values.put(CachedNewsBean.COLUMN_NEWS_ID, cachedNews.getNewsId());
                values.put("content", cachedNews.getContent());
                values.put(CachedNewsBean.COLUMN_CACHED_TIME, cachedNews.getCachedTime());
                // If the list holds the same news id twice, the later entry replaces the earlier
                // one, leaving one row per id.
                db.insertWithOnConflict(CachedNewsBean.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues toValues(NewsBean news) {
        // encode runs before the getters below, since they read the json columns after it;
        // readNews calls decode in the reverse direction.
        news.encode();
        ContentValues values = new ContentValues();
        values.put("id", news.getNewsId());
        values.put("title", news.getTitle());
        values.put("article_type", news.getArticleType());
        values.put("article_url", news.getArticleUrl());
        values.put("source", news.getSource());
        values.put("bury_count", news.getBuryCount());
        values.put("comment_count", news.getCommentCount());
        // Booleans are stored as 1 or 0; readNews treats only 1 as true.
        values.put("read", news.isRead() ? 1 : 0);
        values.put("behot_time", news.getBehotTime());
        values.put("sub_type", news.getSubType());
        values.put("publish_time", news.getPublishTime());
        values.put("images_json", news.getImagesJson());
        values.put("label_json", news.getLabelJson());
        values.put("object_json", news.getObjectJson());
        values.put("hot_label_json", news.getHotLabelJson());
        values.put("channel_json", news.getChannelsJson());
        values.put("highlight_title", news.getHighlightTitle());
        // The column named desktop_tab holds the value of getDesktopTag; readNews reads it back
        // under the same name.
        values.put("desktop_tab", news.getDesktopTag());
        values.put("is_desktop_ad", news.isDesktopAd() ? 1 : 0);
        values.put("ad_show", news.isAdShow() ? 1 : 0);
        values.put("like_state", news.getLikeState());
        values.put("like_count", news.getLikeNum());
        values.put("dislike_count", news.getDislikeNum());
        values.put("partner_id", news.getPartnerId());
        values.put("detail_type", news.getDetailType());
        values.put("open_type", news.getOpenType());
        values.put("save", news.isSaved() ? 1 : 0);
        return values;
    }

    /**
     * Expects a cursor on the news table with every column below; a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private static NewsBean readNews(Cursor cursor) {
        NewsBean news = new NewsBean();
        news.setNewsId(getString(cursor, "id"));
        news.setTitle(getString(cursor, "title"));
        news.setArticleType(getInt(cursor, "article_type"));
        news.setArticleUrl(getString(cursor, "article_url"));
        news.setSource(getString(cursor, "source"));
        news.setBuryCount(getInt(cursor, "bury_count"));
        news.setCommentCount(getInt(cursor, "comment_count"));
        news.setRead(getInt(cursor, "read") == 1);
        news.setBehotTime(getLong(cursor, "behot_time"));
        news.setSubType(getInt(cursor, "sub_type"));
        news.setPublishTime(getLong(cursor, "publish_time"));
        news.setImagesJson(getString(cursor, "images_json"));
        news.setLabelJson(getString(cursor, "label_json"));
        news.setObjectJson(getString(cursor, "object_json"));
        news.setHotLabelJson(getString(cursor, "hot_label_json"));
        news.setChannelsJson(getString(cursor, "channel_json"));
        news.setHighlightTitle(getString(cursor, "highlight_title"));
        news.setDesktopTag(getInt(cursor, "desktop_tab"));
        news.setIsDesktopAd(getInt(cursor, "is_desktop_ad") == 1);
        news.setAdShow(getInt(cursor, "ad_show") == 1);
        news.setLikeState(getInt(cursor, "like_state"));
        news.setLikeNum(getInt(cursor, "like_count"));
        news.setDislikeNum(getInt(cursor, "dislike_count"));
        news.setPartnerId(getInt(cursor, "partner_id"));
        news.setDetailType(getInt(cursor, "detail_type"));
        news.setOpenType(getInt(cursor, "open_type"));
        news.setSaved(getInt(cursor, "save") == 1);
        // Called only after all the json fields are set, so it sees the stored strings.
        news.decode();
        return news;
    }

    /**
     * Looks the column up by name, so the order of columns in the query does not matter.
     */
    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
