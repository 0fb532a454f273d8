/*
 * Shows one news article with its related news and comments for the hosting NewsDetailActivity,
 * which it reaches by casting getActivity() to update the comment count, saved mark, bottom bar
 * and web toggle. Arguments carry either a full NewsBean with related news or just an id. onCreate
 * reads them, and onViewCreated either shows the news and its page at once or fetches the news
 * first through loadNews. showNews fills the header and starts the dynamic and comment requests.
 * Comment pages pile up in one list walked by a cursor, and every change rebuilds all comment rows
 * from that list.
 */
package com.go.news.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.go.news.AppResources;
import com.go.news.activity.photoview.PhotoViewActivity;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.callback.NetworkCallback;
import com.go.news.engine.image.ImageLoader;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.entity.FontSizeSetting;
import com.go.news.entity.model.CommentBody;
import com.go.news.entity.model.CommentsResponse;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsComment;
import com.go.news.entity.model.NewsDynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * The article and its comments, inside NewsDetailActivity. The article shows in one of two modes:
 * the source view (the article body, in the chosen font size) or the H5 page (the article's web
 * address). Below it come the related news and the comments; a tapped comment opens its replies.
 * Opened with only a news id (from a notification), it first loads the news.
 */
public class NewsDetailFragment extends Fragment {

    /**
     * Argument keys. ARG_NEWS and ARG_NEWS_ID are alternatives: each newInstance overload sets
     * exactly one of them.
     */
    private static final String ARG_NEWS = "news";
    private static final String ARG_NEWS_ID = "news_id";
    private static final String ARG_FROM_TYPE = "from_type";
    private static final String ARG_LOCATION = "location";
    private static final String ARG_LOCKER = "locker";
    /**
     * Set only by the NewsBean overload; showRelatedNews reads it back from the arguments rather
     * than keeping it in a field.
     */
    private static final String ARG_RELATIVE = "relative";

    /**
     * Tag of this screen's requests, cancelled when the view goes.
     */
    private static final String TAG_DETAIL = "com.go.news.detail";

    /**
     * Text zoom of the source view for each entry of names_font_size.
     */
    private static final int[] TEXT_ZOOMS = {85, 100, 115, 130};

    /**
     * Null when the fragment was opened with only an id, until loadNews succeeds; loadPage, share
     * and reload check for that case.
     */
    private NewsBean newsBean;
    /**
     * Taken from the news when there is one, else from ARG_NEWS_ID; every request this screen
     * makes is keyed by it.
     */
    private String newsId;
    /**
     * Only passed on to the detail screens opened from the related news.
     */
    private int fromType;
    /**
     * Passed on, with showInLocker, to the photo viewer and to related news detail screens.
     */
    private int location;
    private boolean showInLocker;
    /**
     * True puts the article body into the WebView at the chosen zoom, false loads the article URL.
     * It is copied from the activity in onViewCreated and changed by switchMode.
     */
    private boolean fontSizeEnabled;

    /**
     * View references set in onCreateView; they are only valid between onCreateView and
     * onDestroyView.
     */
    private NestedScrollView scrollView;
    private WebView webView;
    private TextView errorView;
    private View commentsTitle;
    private LinearLayout commentList;
    private View noCommentView;
    private View moreCommentsView;

    /**
     * Every comment loaded so far plus those posted here, in display order. A row's position in
     * commentList equals its index here because showComments rebuilds all rows from this list.
     */
    private final List<NewsComment> comments = new ArrayList<>();
    /**
     * Cursor sent to fetchComments: 0 asks for the first page, each response supplies the next
     * one, and -1 means there are no more pages.
     */
    private long nextCommentCursor;
    /**
     * Starts from loadDynamic, goes up by one on a successful post and down on a deletion, and is
     * shown by the activity.
     */
    private int commentCount;

    /**
     * For a news already at hand. relativeNews may be null or empty, in which case no related
     * block shows.
     */
    public static NewsDetailFragment newInstance(NewsBean news, int fromType, int location, boolean showInLocker,
                                                 ArrayList<NewsBean> relativeNews) {
        Bundle args = newArguments(fromType, location, showInLocker);
        args.putParcelable(ARG_NEWS, news);
        args.putParcelableArrayList(ARG_RELATIVE, relativeNews);
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For a news known only by id. The news is fetched once the view exists, and no related news
     * can show because ARG_RELATIVE stays unset.
     */
    public static NewsDetailFragment newInstance(String newsId, int fromType, int location, boolean showInLocker) {
        Bundle args = newArguments(fromType, location, showInLocker);
        args.putString(ARG_NEWS_ID, newsId);
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments common to both factories.
     */
    private static Bundle newArguments(int fromType, int location, boolean showInLocker) {
        Bundle args = new Bundle();
        args.putInt(ARG_FROM_TYPE, fromType);
        args.putInt(ARG_LOCATION, location);
        args.putBoolean(ARG_LOCKER, showInLocker);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factories set the arguments, so the bundle is present here.
        Bundle args = getArguments();
        newsBean = args.getParcelable(ARG_NEWS);
        // The NewsBean's own id wins over ARG_NEWS_ID, but only one of the two is ever set.
        newsId = newsBean != null ? newsBean.getNewsId() : args.getString(ARG_NEWS_ID);
        fromType = args.getInt(ARG_FROM_TYPE);
        location = args.getInt(ARG_LOCATION);
        showInLocker = args.getBoolean(ARG_LOCKER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager attaches the returned view.
        View view = inflater.inflate(AppResources.LayoutRes.fragment_news_detail, container, false);
        scrollView = (NestedScrollView) view.findViewById(AppResources.IdRes.scroll_view);
        webView = (WebView) view.findViewById(AppResources.IdRes.web_view);
        // JavaScript is on for the H5 pages, and a plain WebViewClient makes link navigation stay
        // inside this WebView instead of going to an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        errorView = (TextView) view.findViewById(AppResources.IdRes.tv_error);
        // The error view appears only when loadNews fails; tapping it hides it and tries the load
        // again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                loadNews();
            }
        });
        commentsTitle = view.findViewById(AppResources.IdRes.tv_comments_title);
        commentList = (LinearLayout) view.findViewById(AppResources.IdRes.comment_list);
        noCommentView = view.findViewById(AppResources.IdRes.tv_no_comment);
        // The empty-comments hint invites the first comment by opening the activity's comment
        // input.
        noCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetailActivity().openCommentInput();
            }
        });
        moreCommentsView = view.findViewById(AppResources.IdRes.tv_more_comments);
        // The button is hidden before a page is requested, so it cannot start a second request
        // while one is in flight. loadComments shows it again when more pages remain or when the
        // request fails.
        moreCommentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreCommentsView.setVisibility(View.GONE);
                loadComments();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here rather than in onCreate because loadPage and showNews need the activity's
        // current mode; this must happen before either runs.
        fontSizeEnabled = getDetailActivity().fontSizeEnabled;
        // With the news in hand the page shows at once. Otherwise loadNews shows it after the
        // fetch, through the activity's setDetailMode.
        if (newsBean != null) {
            showNews();
            loadPage();
        } else {
            loadNews();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels every request this screen started (all carry TAG_DETAIL) before its views go
        // away.
        BasisConfigApi.getInstance().cancelRequest(TAG_DETAIL);
        // Destroyed here because the WebView belongs to this view, which is being torn down.
        webView.destroy();
        super.onDestroyView();
    }

    /**
     * Precondition: the host activity is a NewsDetailActivity; any other host makes this cast
     * throw.
     */
    private NewsDetailActivity getDetailActivity() {
        return (NewsDetailActivity) getActivity();
    }

    /**
     * Loads the news of the id this screen was opened with; the activity gets it too.
     */
    private void loadNews() {
        // On success the news is stored, handed to the activity and shown. On failure the error
        // view offers a retry.
        BasisConfigApi.getInstance().loadNewsDetail(newsId, TAG_DETAIL, new NetworkCallback<NewsBean>() {
            @Override
            public void onSuccess(NewsBean result) {
                // Must be set before showNews, which reads every header field from newsBean.
                newsBean = result;
                getDetailActivity().setNewsBean(result);
                showNews();
                // The news decides the mode, as the activity does for a news it is given; this
                // also shows the page.
                getDetailActivity().setDetailMode(result.getDetailType() == 0, true);
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // With no news there is nothing for the bottom bar to act on, so it is hidden
                // until a retry succeeds.
                errorView.setVisibility(View.VISIBLE);
                getDetailActivity().hideBottomBar();
            }
        });
    }

    /**
     * Fills the header from newsBean and starts the count and comment requests; it needs
     * getView(), so it runs only after onCreateView.
     */
    private void showNews() {
        View view = getView();
        ((TextView) view.findViewById(AppResources.IdRes.tv_title)).setText(newsBean.getTitle());
        TextView sourceView = (TextView) view.findViewById(AppResources.IdRes.tv_source);
        sourceView.setText(newsBean.getSource());
        // A publish time of 0 or less counts as unknown, and only the source name shows.
        if (newsBean.getPublishTime() > 0) {
            sourceView.append("  " + DateUtils.getRelativeTimeSpanString(newsBean.getPublishTime()));
        }
        // Video and GIF news get no web toggle. Other news get state 2 while the source view is on
        // and 1 while the H5 page is on.
        if (newsBean.getVideo() != null || newsBean.getGif() != null) {
            getDetailActivity().hideWebToggle();
        } else {
            getDetailActivity().setWebToggleState(fontSizeEnabled ? 2 : 1);
        }
        // The cover shows only for gallery news that has at least one image, which
        // showGalleryCover relies on when it reads image 0.
        if (newsBean.getArticleType() == NewsBean.ARTICLE_TYPE_GALLERY && newsBean.hasImage()) {
            showGalleryCover((ImageView) view.findViewById(AppResources.IdRes.iv_image));
        }
        showRelatedNews((LinearLayout) view.findViewById(AppResources.IdRes.layout_related));
        // Started from here so that both startup paths (news given, news fetched) request the
        // count and the first comment page once the news is known.
        loadDynamic();
        loadComments();
    }

    /**
     * A gallery shows its first image; a tap opens all its photos.
     */
    private void showGalleryCover(ImageView coverView) {
        // Loads image 0 of getImages into the cover; the caller has checked hasImage.
        coverView.setVisibility(View.VISIBLE);
        ImageLoader.with(getContext()).load(newsBean.getImages().get(0).getUrl()).centerCrop().into(coverView);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                // The viewer gets the whole news, not only the image URLs.
                intent.putExtra("gallery", newsBean);
                intent.putExtra("integration_location", location);
                intent.putExtra("intent_extra_key_is_show_in_locker", showInLocker);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the article in the current mode: the source view when the news has a body, else the
     * H5 page.
     */
    private void loadPage() {
        // switchMode and reload can call this before loadNews has finished.
        if (newsBean == null) {
            // The news is still loading; it shows once it is there.
            return;
        }
        // The body is null when the news has no article object or the article has no content.
        String body = newsBean.getArticle() != null ? newsBean.getArticle().getContent() : null;
        // The source view needs both the mode and a body; with no body the H5 page loads even
        // while fontSizeEnabled is true.
        if (fontSizeEnabled && body != null) {
            // The saved index selects the zoom, e.g. index 2 gives a text zoom of 115 percent.
            webView.getSettings().setTextZoom(TEXT_ZOOMS[FontSizeSetting.getInstance().getFontSizeIndex()]);
            // The article URL serves as the base URL, so relative links and images in the body
            // resolve against it.
            webView.loadDataWithBaseURL(newsBean.getArticleUrl(), body, "text/html", "utf-8", null);
        } else {
            // The zoom is reset to 100 so a size chosen for the source view does not carry over to
            // the H5 page.
            webView.getSettings().setTextZoom(100);
            webView.loadUrl(newsBean.getArticleUrl());
        }
    }

    /**
     * The related news given by the list; a tap opens one the way the list opens news.
     */
    private void showRelatedNews(LinearLayout relatedLayout) {
        // Only the NewsBean factory sets this list; a missing or empty list leaves the related
        // block hidden.
        ArrayList<NewsBean> relativeNews = getArguments().getParcelableArrayList(ARG_RELATIVE);
        if (relativeNews == null || relativeNews.isEmpty()) {
            return;
        }
        relatedLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final NewsBean news : relativeNews) {
            // Each related news reuses the small-image row layout of the news lists.
            View item = inflater.inflate(AppResources.LayoutRes.item_news_small_image, relatedLayout, false);
            ((TextView) item.findViewById(AppResources.IdRes.tv_title)).setText(news.getTitle());
            ((TextView) item.findViewById(AppResources.IdRes.tv_source)).setText(news.getSource());
            ImageView imageView = (ImageView) item.findViewById(AppResources.IdRes.iv_image);
            // Related news without an image hide the image view and show as a text row.
            if (news.hasImage()) {
                ImageLoader.with(getContext()).load(news.getImages().get(0).getUrl()).centerCrop().into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens another detail screen using the same extra keys the news lists use,
                    // carrying over this screen's fromType, location and locker flag.
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("NEWS", news);
                    intent.putExtra("FROM_TYPE", fromType);
                    intent.putExtra("integration_location", location);
                    intent.putExtra("intent_extra_key_is_show_in_locker", showInLocker);
                    startActivity(intent);
                }
            });
            relatedLayout.addView(item);
        }
    }

    /**
     * The news' comment count and whether the user saved it.
     */
    private void loadDynamic() {
        // A failure is ignored, leaving the count at its current value and the save mark
        // unchanged.
        BasisConfigApi.getInstance().fetchNewsDynamic(newsId, TAG_DETAIL, new NetworkCallback<NewsDynamic>() {
            @Override
            public void onSuccess(NewsDynamic result) {
                // Kept so later posts and deletions can adjust the count the activity shows.
                commentCount = result.getCommentCount();
                getDetailActivity().updateCommentCount(commentCount);
                // This only ever marks the news as saved; an unsaved result changes nothing.
                if (result.isCollect()) {
                    getDetailActivity().markSaved();
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
            }
        });
    }

    /**
     * Loads the next page of comments (the first while the cursor is 0) below those shown.
     */
    private void loadComments() {
        // Sends the current cursor, so a tap after a failed request asks for the same page again.
        BasisConfigApi.getInstance().fetchComments(newsId, nextCommentCursor, TAG_DETAIL, new NetworkCallback<CommentsResponse>() {
            @Override
            public void onSuccess(CommentsResponse result) {
                // A null comment list is treated as an empty page.
                if (result.getComments() != null) {
                    comments.addAll(result.getComments());
                }
                // The cursor is stored even when the page was empty, so the next request starts
                // where the response says.
                nextCommentCursor = result.getNextCursor();
                // -1 marks the last page.
                moreCommentsView.setVisibility(nextCommentCursor != -1 && !comments.isEmpty() ? View.VISIBLE : View.GONE);
                // All rows are rebuilt, including those already shown, so the new page appears
                // below them.
                showComments();
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // After a failure the button comes back as a retry, but only when some comments
                // are already shown.
                moreCommentsView.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds every row from comments and toggles the empty hint; every change to the list ends
     * here.
     */
    private void showComments() {
        commentList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < comments.size(); i++) {
            // Each row captures its list index. Every change to the list rebuilds all rows, so the
            // index is current until the next rebuild.
            final int position = i;
            View item = inflater.inflate(AppResources.LayoutRes.item_news_comment, commentList, false);
            bindComment(item, comments.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply screen gets the index back later in updateComment to find this
                    // comment again.
                    getDetailActivity().openCommentReply(comments.get(position), position);
                }
            });
            commentList.addView(item);
        }
        // The empty hint shows only when no comment at all is loaded.
        noCommentView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills a comment view (item_news_comment) with the comment; used by the reply screen too.
     */
    public static void bindComment(View item, NewsComment comment) {
        // Static so the reply screen can fill its own rows; the view must contain the ids of
        // item_news_comment.
        TextView userName = (TextView) item.findViewById(AppResources.IdRes.tv_user_name);
        // Anonymous is shown when the comment has no user or the user has no name.
        if (comment.getUser() != null && comment.getUser().getName() != null) {
            userName.setText(comment.getUser().getName());
        } else {
            userName.setText(AppResources.StringRes.news_sdk_anonymous);
        }
        ((TextView) item.findViewById(AppResources.IdRes.tv_content)).setText(comment.getContent());
        ((TextView) item.findViewById(AppResources.IdRes.tv_time)).setText(
                DateUtils.getRelativeTimeSpanString(comment.getCommentTime()));
        TextView likeView = (TextView) item.findViewById(AppResources.IdRes.tv_like);
        // The like count shows as a number, with the view selected when the current user liked the
        // comment.
        likeView.setText(String.valueOf(comment.getLikeCount()));
        // The reply count serves both to pick the plural form and as the format argument, e.g. 1
        // picks the "one" form and shows 1.
        likeView.setSelected(comment.isLike());
        ((TextView) item.findViewById(AppResources.IdRes.tv_reply)).setText(
                item.getResources().getQuantityString(AppResources.PluralsRes.news_sdk_replies,
                        comment.getReplyCount(), comment.getReplyCount()));
    }

    /**
     * Reports that the user acted on this news from the screen around it (1 the promo banner,
     * 2 save).
     */
    public void trackAction(int action) {
        // The action number is sent as its decimal string, e.g. 2 (save) goes out as entrance "2".
        StatisticsReporter.getInstance().event("c000_news_action")
                .setNewsId(newsId).setEntrance(String.valueOf(action)).send();
    }

    /**
     * Does nothing until the news is known. Otherwise it offers a system chooser with the title
     * and the article URL.
     */
    public void share() {
        if (newsBean == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, newsBean.getTitle());
        // The text is the title, a newline, and then the URL.
        intent.putExtra(Intent.EXTRA_TEXT, newsBean.getTitle() + "\n" + newsBean.getArticleUrl());
        startActivity(Intent.createChooser(intent, getString(AppResources.StringRes.news_sdk_share)));
    }

    public void scrollToComments() {
        // Scrolls the NestedScrollView so the comments title sits at its top edge.
        scrollView.smoothScrollTo(0, commentsTitle.getTop());
    }

    /**
     * Keeps the font size (an index of names_font_size) and shows the source view in it.
     */
    public void setFontSize(int index) {
        // The index is saved even in H5 mode, so the next loadPage in the source view uses it.
        FontSizeSetting.getInstance().setFontSizeIndex(index);
        if (fontSizeEnabled) {
            // The zoom is applied at once only while the source view shows; the H5 page stays at
            // 100.
            webView.getSettings().setTextZoom(TEXT_ZOOMS[index]);
        }
    }

    /**
     * Shows the source view (true) or the H5 page (false).
     */
    public void switchMode(boolean fontSizeEnabled) {
        // Reloads the WebView in the new mode; loadPage does nothing until the news is known.
        this.fontSizeEnabled = fontSizeEnabled;
        loadPage();
    }

    /**
     * Loads the article again in its mode, and the comments too when asked.
     */
    public void reload(boolean reloadComments) {
        // Reloading comments needs the news; the list and cursor are reset so the first page is
        // requested again.
        loadPage();
        if (reloadComments && newsBean != null) {
            comments.clear();
            nextCommentCursor = 0;
            loadComments();
        }
    }

    /**
     * Sends the comment; once the server has it, it shows first in the list.
     */
    public void postComment(String content) {
        // Comment text goes to the request unchanged, keyed by this news id.
        BasisConfigApi.getInstance().postComment(new CommentBody(newsId, content), TAG_DETAIL, new NetworkCallback<NewsComment>() {
            @Override
            public void onSuccess(NewsComment result) {
                // The returned comment goes first, which shifts every other comment's index by
                // one; the rebuild below updates the rows' captured indexes to match.
                comments.add(0, result);
                showComments();
                commentCount++;
                getDetailActivity().updateCommentCount(commentCount);
                getDetailActivity().showCommentPosted(true);
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // A failed post only lets the activity tell the user; the list and count stay as
                // they were.
                getDetailActivity().showCommentPosted(false);
            }
        });
    }

    /**
     * Takes back what the reply screen changed on the comment at this position.
     */
    public void updateComment(int position, int likeCount, int replyCount, boolean liked, boolean deleted) {
        // position is the index given to openCommentReply, so it must still match the comments
        // list; a deletion removes the comment and lowers the count.
        if (deleted) {
            comments.remove(position);
            // The count never goes below zero, e.g. a count of 0 stays 0.
            commentCount = Math.max(0, commentCount - 1);
            getDetailActivity().updateCommentCount(commentCount);
        } else {
            // Otherwise only the like count, reply count and liked flag are copied from the reply
            // screen.
            NewsComment comment = comments.get(position);
            comment.setLikeCount(likeCount);
            comment.setReplyCount(replyCount);
            comment.setLike(liked);
        }
        // The rows are rebuilt so the change shows and later indexes stay aligned with the list.
        showComments();
    }
}
