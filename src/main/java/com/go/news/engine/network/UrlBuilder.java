package com.go.news.engine.network;

import android.net.Uri;
import android.provider.Settings;

import com.go.news.NewsSDK;
import com.go.news.R;
import com.evrotia.darlingclock.Utils.ServerUrls;

/**
 * Addresses of the news server. The server's base address is the string resource
 * news_server_url (its scheme and host replaced by ServerUrls.BASE_URL when that is set); each
 * request adds its path and query to it.
 */
public class UrlBuilder {

    /**
     * The path is appended as already encoded, so it must hold no characters that need escaping.
     * The query values below are escaped by appendQueryParameter.
     */
    private static Uri.Builder base(String path) {
        // The address is worked out anew on each call; nothing is cached here.
        String server = ServerUrls.of(NewsSDK.getContext().getString(R.string.news_server_url));
        return Uri.parse(server).buildUpon().appendEncodedPath(path);
    }

    /**
     * Server-side settings: the answer is a JSON object holding the asked keys.
     *
     * @param keys comma-separated setting names
     */
    public static String buildConfigUrl(String keys) {
        return base("config").appendQueryParameter("keys", keys).build().toString();
    }

    /**
     * A page of news of the given channels.
     *
     * @param channels comma-separated channel ids
     * @param offset   server offset of the page, 0 for the first
     */
    public static String buildUrl(String channels, int offset) {
        // For example, channels "1,2" and offset 20 give <server>/news?channels=1%2C2&offset=20,
        // with the comma escaped.
        return base("news")
                .appendQueryParameter("channels", channels)
                .appendQueryParameter("offset", String.valueOf(offset))
                .build().toString();
    }

    /**
     * The basis settings of one position.
     *
     * @param params Base64 of the client description
     */
    public static String buildBasisConfigUrl(String position, String keys, String params) {
        // params is Base64, so its "+", "/" and "=" are escaped here like any other value.
        return base("basis_config")
                .appendQueryParameter("pos", position)
                .appendQueryParameter("keys", keys)
                .appendQueryParameter("params", params)
                .build().toString();
    }

    /**
     * A page of news modules; the first page has cursor 0.
     */
    public static String buildModulesUrl(int cursor) {
        return base("modules").appendQueryParameter("cursor", String.valueOf(cursor)).build().toString();
    }

    /**
     * The news of one module older than behotTime; 0 asks for the newest.
     */
    public static String buildModuleNewsUrl(String moduleId, long behotTime, String type) {
        // behotTime is sent as a plain number: 0 gives behot_time=0 and asks for the newest news.
        return base("module_news")
                .appendQueryParameter("module_id", moduleId)
                .appendQueryParameter("behot_time", String.valueOf(behotTime))
                .appendQueryParameter("type", type)
                .build().toString();
    }

    /**
     * A page of hot news; the first page has offset 0.
     */
    public static String buildHotNewsUrl(int offset) {
        return base("hot_news").appendQueryParameter("offset", String.valueOf(offset)).build().toString();
    }

    /**
     * How many news are newer than behotTime.
     */
    public static String buildNextNewsCountUrl(long behotTime) {
        return base("next_news_count")
                .appendQueryParameter("behot_time", String.valueOf(behotTime))
                .build().toString();
    }

    /**
     * One news with its content.
     */
    public static String buildNewsDetailUrl(String newsId) {
        return base("news_detail").appendQueryParameter("news_id", newsId)
                .appendQueryParameter("aid", aid()).build().toString();
    }

    /**
     * The news' counts and the user's own like, dislike and saved states.
     */
    public static String buildNewsDynamicUrl(String newsId) {
        return base("news_dynamic").appendQueryParameter("news_id", newsId)
                .appendQueryParameter("aid", aid()).build().toString();
    }

    /**
     * A page of the news' comments; the first page has cursor 0.
     */
    public static String buildCommentsUrl(String newsId, long cursor) {
        return base("comments")
                .appendQueryParameter("news_id", newsId)
                .appendQueryParameter("cursor", String.valueOf(cursor))
                .appendQueryParameter("aid", aid())
                .build().toString();
    }

    /**
     * Where a comment or a reply is posted (the body is the comment as JSON).
     */
    public static String buildPostCommentUrl() {
        // Same path as buildCommentsUrl; it differs only in lacking news_id and cursor.
        return base("comments").appendQueryParameter("aid", aid()).build().toString();
    }

    /**
     * A comment with its replies.
     */
    public static String buildCommentRepliesUrl(String commentId) {
        return base("comment_replies").appendQueryParameter("comment_id", commentId)
                .appendQueryParameter("aid", aid()).build().toString();
    }

    /**
     * Sets or takes back the user's like of a comment.
     */
    public static String buildLikeCommentUrl(String commentId, boolean like) {
        return base("comment_like")
                .appendQueryParameter("comment_id", commentId)
                .appendQueryParameter("like", String.valueOf(like))
                .appendQueryParameter("aid", aid())
                .build().toString();
    }

    /**
     * The device's Android id, by which the server knows the user of comments and likes.
     */
    private static String aid() {
        // ANDROID_ID can be null. The fallback keeps the aid parameter present in every URL that
        // adds it.
        String aid = Settings.Secure.getString(NewsSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return aid != null ? aid : "";
    }
}
