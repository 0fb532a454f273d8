package com.go.news.engine;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.go.news.engine.callback.ImagesCallback;
import com.go.news.engine.callback.NetworkCallback;
import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.engine.callback.ResponseCallback;
import com.go.news.engine.network.ConfigRequest;
import com.go.news.engine.network.RequestManager;
import com.go.news.engine.network.UrlBuilder;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.entity.model.CommentBody;
import com.go.news.entity.model.CommentReply;
import com.go.news.entity.model.CommentsResponse;
import com.go.news.entity.model.GalleryImageList;
import com.go.news.entity.model.ModuleList;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsComment;
import com.go.news.entity.model.NewsDynamic;
import com.go.news.entity.model.NewsImage;
import com.go.news.entity.model.NewsListResponse;
import com.go.news.entity.model.NextNewsCountResponse;
import com.go.news.storage.CommentDraftManager;
import com.go.news.utils.HandlerUtils;
import com.go.news.utils.Logger;
import com.go.news.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The news module's access to the news server and to its local store. Server answers are JSON,
 * parsed with Gson; callbacks run on the main thread, and an answer that does not parse comes as
 * a ParseError. Store writes run on the worker thread.
 */
public class BasisConfigApi {

    /**
     * Tags let cancelRequest drop a group of requests at once. Both news list loads share
     * TAG_NEWS, so cancelling it stops either.
     */
    private static final String TAG_NEWS = "com.go.news.loadNews";
    /**
     * fetchNextNewsCount also uses this tag, so cancelling module pages cancels count requests
     * too.
     */
    private static final String TAG_MODULES = "com.go.news.modules";
    private static final String TAG_RECOMMEND = "com.go.news.recommend";

    /**
     * One Gson instance serves every request; Gson instances are safe to share between threads.
     */
    private final Gson mGson = new Gson();

    private static final class InstanceHolder {
        private static final BasisConfigApi INSTANCE = new BasisConfigApi();
    }

    private BasisConfigApi() {

    }

    public static BasisConfigApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * News of one module older than behotTime (0 for the newest). A missing list comes as an
     * empty one.
     */
    public void loadNews(String moduleId, long behotTime, String type, final NewsDataCallback callback) {
        get(UrlBuilder.buildModuleNewsUrl(moduleId, behotTime, type), TAG_NEWS, NewsListResponse.class,
                new NetworkCallback<NewsListResponse>() {
                    @Override
                    public void onSuccess(NewsListResponse response) {
                        callback.onLoadNewsDataFinished(nonNull(response.getNewsList()));
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        callback.onLoadNewsDataFiled(volleyError);
                    }
                });
    }

    /**
     * At most count news of the page at offset of the given channels; empty channels mean the
     * news view's channels (PRE_NEWSCHANNELS, default "1").
     */
    public void loadNews(int offset, final int count, String channels, final NewsDataCallback callback) {
        // Null and empty channels both fall back to the stored news channels.
        if (StringUtils.isEmpty(channels)) {
            channels = SharedPrefs.getInstance().getPrefs("sp_go_config").getString("PRE_NEWSCHANNELS", "1");
        }
        get(UrlBuilder.buildUrl(channels, offset), TAG_NEWS, NewsListResponse.class,
                new NetworkCallback<NewsListResponse>() {
                    @Override
                    public void onSuccess(NewsListResponse response) {
                        List<NewsBean> newsList = nonNull(response.getNewsList());
                        // Copies the list so the caller doesn't get a view of the response. count
                        // must be 0 or more: 10 of 6 news gives all 6, while a negative count
                        // makes subList throw.
                        callback.onLoadNewsDataFinished(new ArrayList<>(newsList.subList(0, Math.min(count, newsList.size()))));
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        callback.onLoadNewsDataFiled(volleyError);
                    }
                });
    }

    /**
     * A page of hot news. The page's hot news are added to the stored hot news list before the
     * callback gets the answer.
     */
    public void fetchHotNews(int offset, String tag, final ResponseCallback callback) {
        get(UrlBuilder.buildHotNewsUrl(offset), tag, NewsListResponse.class,
                new NetworkCallback<NewsListResponse>() {
                    @Override
                    public void onSuccess(final NewsListResponse response) {
                        if (response.getHotNewsList() != null) {
                            // The copy is taken on the main thread, before the worker runs.
                            final List<NewsBean> hotNews = new ArrayList<>(response.getHotNewsList());
                            HandlerUtils.runOnWorkThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommentDraftManager.getInstance().saveHotNews(hotNews);
                                    // The callback is posted only after the save, so it runs after
                                    // the stored list has been updated.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResponse(response);
                                        }
                                    });
                                }
                            });
                        } else {
                            // With no hot news list, nothing is stored and the answer goes out at
                            // once.
                            callback.onResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        callback.onError(volleyError);
                    }
                });
    }

    /**
     * A page of news modules; the first page has cursor 0, the last one answers cursor -1.
     */
    public void fetchModules(int cursor, NetworkCallback<ModuleList> callback) {
        get(UrlBuilder.buildModulesUrl(cursor), TAG_MODULES, ModuleList.class, callback);
    }

    /**
     * How many news are newer than behotTime.
     */
    public void fetchNextNewsCount(long behotTime, NetworkCallback<NextNewsCountResponse> callback) {
        get(UrlBuilder.buildNextNewsCountUrl(behotTime), TAG_MODULES, NextNewsCountResponse.class, callback);
    }

    /**
     * The images of a gallery; url is the gallery's own address from the news data.
     */
    public void requestImages(String url, String tag, final ImagesCallback callback) {
        get(url, tag, GalleryImageList.class, new NetworkCallback<GalleryImageList>() {
            @Override
            public void onSuccess(GalleryImageList result) {
                // A gallery with no image list comes as an empty list, never null.
                callback.onSuccess(result.getImages() != null ? result.getImages() : Collections.<NewsImage>emptyList());
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                callback.onError(volleyError);
            }
        });
    }

    /**
     * One news with its content, for a detail screen opened by news id.
     */
    public void loadNewsDetail(String newsId, String tag, NetworkCallback<NewsBean> callback) {
        get(UrlBuilder.buildNewsDetailUrl(newsId), tag, NewsBean.class, callback);
    }

    /**
     * The news' counts and the user's own states (liked, saved...).
     */
    public void fetchNewsDynamic(String newsId, String tag, NetworkCallback<NewsDynamic> callback) {
        get(UrlBuilder.buildNewsDynamicUrl(newsId), tag, NewsDynamic.class, callback);
    }

    /**
     * A page of the news' comments; the first page has cursor 0, the last one answers cursor -1.
     */
    public void fetchComments(String newsId, long cursor, String tag, NetworkCallback<CommentsResponse> callback) {
        get(UrlBuilder.buildCommentsUrl(newsId, cursor), tag, CommentsResponse.class, callback);
    }

    /**
     * Posts a comment, or a reply when the body names the comment; the answer is the comment as
     * the server keeps it.
     */
    public void postComment(CommentBody body, String tag, NetworkCallback<NewsComment> callback) {
        // The body is serialized with the same Gson that parses the answer.
        send(Request.Method.POST, UrlBuilder.buildPostCommentUrl(), mGson.toJson(body), tag, NewsComment.class, callback);
    }

    /**
     * A comment with its current counts and its replies.
     */
    public void fetchCommentReplies(String commentId, String tag, NetworkCallback<CommentReply> callback) {
        get(UrlBuilder.buildCommentRepliesUrl(commentId), tag, CommentReply.class, callback);
    }

    /**
     * Sets (like true) or takes back the user's like of a comment; the answer is the comment with
     * its new count.
     */
    public void likeComment(String commentId, boolean like, String tag, NetworkCallback<NewsComment> callback) {
        // No body: the like state travels in the URL.
        send(Request.Method.POST, UrlBuilder.buildLikeCommentUrl(commentId, like), null, tag, NewsComment.class, callback);
    }

    /**
     * The basis settings of a position; the listener gets the JSON text.
     *
     * @param keys   comma-separated setting names
     * @param params Base64 of the client description
     */
    public void request(String position, String keys, String params, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        // The listener gets the raw text, not a parsed object. Unlike the parsed requests, it is
        // added without a tag.
        RequestManager.getInstance().add(new ConfigRequest(Request.Method.GET,
                UrlBuilder.buildBasisConfigUrl(position, keys, params), listener, errorListener));
    }

    /**
     * Cancels the requests sent under this tag; their callbacks are not called.
     */
    public void cancelRequest(String tag) {
        RequestManager.getInstance().cancelAll(tag);
    }

    /**
     * Stores the news' current state (read, saved...) in the hot news list.
     */
    public void updateNews(final NewsBean news) {
        // Runs on the worker thread, and the call returns before the store is written.
        HandlerUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                CommentDraftManager.getInstance().updateNews(news);
            }
        });
    }

    /**
     * Stores the saved flag of the news with this id, on the worker thread; the call returns at
     * once.
     */
    public void updateSavedState(final String newsId, final boolean saved) {
        HandlerUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                CommentDraftManager.getInstance().updateSavedState(newsId, saved);
            }
        });
    }

    /**
     * Reports an f000_news show for each news of the list; the list's own items (module headers
     * and footers, the "more" item) are skipped.
     */
    public void reportNewsShow(String packageName, List<NewsBean> newsList, int integrationLocation) {
        // The entrance is worked out once, for all news in the list.
        String entrance = StatisticsReporter.getLocation(integrationLocation);
        for (NewsBean news : newsList) {
            // The bound is inclusive: type 10 is still reported.
            if (news.getArticleType() <= 10) {
                StatisticsReporter.getInstance().reportNews("f000_news", news, packageName, entrance, "-1", packageName);
            }
        }
    }

    /**
     * @return whether the recommend screen is switched on (PRE_RECOMMENDSWITCH) and has news to
     * show
     */
    public boolean isRecommendEnabled() {
        // The switch is read first, so the cached list is only read while the switch is on.
        return SharedPrefs.getInstance().getPrefs("sp_go_config").getBoolean("PRE_RECOMMENDSWITCH", false)
                && !getNewsList().isEmpty();
    }

    /**
     * @return the news kept for the recommend screen by refresh()
     */
    public List<NewsBean> getNewsList() {
        return CommentDraftManager.getInstance().getCachedNewsList();
    }

    /**
     * Fetches the first page of the recommend channels (PRE_RECOMMENDCHANNELS, default "1") and
     * keeps it for the recommend screen, replacing what was kept. A failed fetch keeps the old
     * news.
     */
    public void refresh() {
        String channels = SharedPrefs.getInstance().getPrefs("sp_go_config").getString("PRE_RECOMMENDCHANNELS", "1");
        get(UrlBuilder.buildUrl(channels, 0), TAG_RECOMMEND, NewsListResponse.class,
                new NetworkCallback<NewsListResponse>() {
                    @Override
                    public void onSuccess(NewsListResponse response) {
                        final List<NewsBean> newsList = response.getNewsList();
                        // An empty answer keeps the old news. Storing it would make
                        // isRecommendEnabled false until the next refresh.
                        if (newsList == null || newsList.isEmpty()) {
                            return;
                        }
                        HandlerUtils.runOnWorkThread(new Runnable() {
                            @Override
                            public void run() {
                                // Until this runs on the worker, getNewsList still returns the old
                                // news.
                                CommentDraftManager.getInstance().replaceCachedNews(newsList);
                            }
                        });
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // A failure is only logged; no callback is told.
                        Logger.e("recommend news load error : " + volleyError.getMessage());
                    }
                });
    }

    /**
     * GETs url and parses the JSON answer into type.
     */
    private <T> void get(String url, String tag, Class<T> type, NetworkCallback<T> callback) {
        send(Request.Method.GET, url, null, tag, type, callback);
    }

    /**
     * Sends the request (with the JSON body, if any) and parses the JSON answer into type.
     */
    private <T> void send(int method, String url, String jsonBody, String tag, final Class<T> type,
                          final NetworkCallback<T> callback) {
        ConfigRequest request = new ConfigRequest(method, url, jsonBody, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T result;
                try {
                    // Gson returns null for an empty body and throws JsonSyntaxException, a
                    // JsonParseException, for malformed JSON.
                    result = mGson.fromJson(response, type);
                } catch (JsonParseException e) {
                    callback.onFailure(new ParseError(e));
                    return;
                }
                // A null result (empty body or a JSON null) is reported as a failure, so onSuccess
                // never gets null.
                if (result == null) {
                    callback.onFailure(new ParseError(new JsonParseException("empty response")));
                } else {
                    callback.onSuccess(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error);
            }
        });
        // The tag lets cancelRequest drop this request before its callback runs.
        RequestManager.getInstance().add(request, tag);
    }

    private static List<NewsBean> nonNull(List<NewsBean> newsList) {
        // A fresh list on each call, so callers may change it.
        return newsList != null ? newsList : new ArrayList<NewsBean>();
    }
}
