/*
 * Shows one news comment and its reply thread inside a window sized by BaseActivity, keeping a
 * local NewsComment in step with the server. Likes, fetched counts and posted replies all update
 * that object and then redraw it through NewsDetailFragment.bindComment, and the finish override
 * copies its final like count, reply count and like flag into the result. Every request goes out
 * under one tag so that onDestroy can cancel them together.
 */
package com.go.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.go.news.AppResources;
import com.go.news.activity.detail.NewsDetailFragment;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.callback.NetworkCallback;
import com.go.news.entity.model.CommentBody;
import com.go.news.entity.model.CommentReply;
import com.go.news.entity.model.CommentReplyDetail;
import com.go.news.entity.model.NewsComment;

/**
 * One comment of a news with its replies: the user can like it and reply to it. On leaving, it
 * hands the comment's like count, reply count and like state back to the detail screen, with the
 * comment's position there.
 */
public class CommentReplyActivity extends BaseActivity {

    /**
     * Tag of this screen's requests, cancelled when it closes.
     */
    private static final String TAG_REPLY = "com.go.news.reply";

    /**
     * Read from the "news_comment" extra and changed in place by every callback; onCreate needs
     * the extra, as bindComment and loadReplies use it at once.
     */
    private NewsComment comment;
    private String newsId;
    /**
     * From "comment_position", 0 when absent, and returned unchanged with the result.
     */
    private int position;

    private View commentView;
    private LinearLayout replyList;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_comment_reply);
        // Must run after setContentView, since the root view exists only once the layout is
        // inflated.
        applyWindowLayout(findViewById(AppResources.IdRes.root));

        comment = getIntent().getParcelableExtra("news_comment");
        newsId = getIntent().getStringExtra("news_id");
        position = getIntent().getIntExtra("comment_position", 0);

        ((TextView) findViewById(AppResources.IdRes.toolbar_title)).setText(AppResources.StringRes.news_sdk_reply);
        findViewById(AppResources.IdRes.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentView = findViewById(AppResources.IdRes.layout_comment);
        commentView.findViewById(AppResources.IdRes.tv_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        replyList = (LinearLayout) findViewById(AppResources.IdRes.reply_list);
        input = (EditText) findViewById(AppResources.IdRes.et_comment);
        findViewById(AppResources.IdRes.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Empty or whitespace-only text sends nothing; for example "  " trims to "" and
                // the tap is ignored.
                if (!TextUtils.isEmpty(text)) {
                    postReply(text);
                }
            }
        });
        bindComment();
        loadReplies();
    }

    @Override
    protected void onDestroy() {
        // Cancels every request still pending under this screen's tag before the activity goes.
        BasisConfigApi.getInstance().cancelRequest(TAG_REPLY);
        super.onDestroy();
    }

    private void bindComment() {
        NewsDetailFragment.bindComment(commentView, comment);
    }

    private void loadReplies() {
        BasisConfigApi.getInstance().fetchCommentReplies(comment.getId(), TAG_REPLY, new NetworkCallback<CommentReply>() {
            @Override
            public void onSuccess(CommentReply result) {
                // The thread comes with the comment's current counts.
                comment.setLikeCount(result.getLikeCount());
                comment.setReplyCount(result.getReplyCount());
                comment.setLike(result.isLike());
                bindComment();
                // Clearing first keeps a reload from listing the replies twice.
                replyList.removeAllViews();
                if (result.getReplyDetails() != null) {
                    for (CommentReplyDetail detail : result.getReplyDetails()) {
                        // A reply with no user, or a user with a null name, is shown under
                        // news_sdk_anonymous.
                        addReplyView(detail.getUser() != null ? detail.getUser().getName() : null, detail.getContent());
                    }
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(CommentReplyActivity.this, AppResources.StringRes.network_error_please_try_again,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addReplyView(String userName, String content) {
        TextView replyView = (TextView) LayoutInflater.from(this).inflate(AppResources.LayoutRes.item_news_reply, replyList, false);
        replyView.setText((userName != null ? userName : getString(AppResources.StringRes.news_sdk_anonymous)) + ": " + content);
        replyList.addView(replyView);
    }

    /**
     * The like shows at once; the server's answer gives the count, or a failure takes it back.
     */
    private void toggleLike() {
        // The new state is computed from the current flag, so a second tap before the answer
        // arrives flips it back and sends another request.
        final boolean liked = !comment.isLike();
        setLiked(liked);
        BasisConfigApi.getInstance().likeComment(comment.getId(), liked, TAG_REPLY, new NetworkCallback<NewsComment>() {
            @Override
            public void onSuccess(NewsComment result) {
                comment.setLikeCount(result.getLikeCount());
                bindComment();
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // Undoes the optimistic change: setLiked with the opposite flag also moves the
                // count back by one.
                setLiked(!liked);
            }
        });
    }

    private void setLiked(boolean liked) {
        comment.setLike(liked);
        // Clamped at zero: with a count of 0, unliking gives max(0, -1) = 0 rather than -1.
        comment.setLikeCount(Math.max(0, comment.getLikeCount() + (liked ? 1 : -1)));
        bindComment();
    }

    private void postReply(final String text) {
        BasisConfigApi.getInstance().postComment(new CommentBody(newsId, text, comment.getId()), TAG_REPLY,
                new NetworkCallback<NewsComment>() {
                    @Override
                    public void onSuccess(NewsComment result) {
                        // The box is cleared only on success, so after a failure the typed text
                        // stays for another try.
                        input.setText(null);
                        // The reply shows the text as sent, with the server's user name, and the
                        // reply count grows locally by one instead of the thread being reloaded.
                        addReplyView(result.getUser() != null ? result.getUser().getName() : null, text);
                        comment.setReplyCount(comment.getReplyCount() + 1);
                        bindComment();
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        Toast.makeText(CommentReplyActivity.this, AppResources.StringRes.network_error_please_try_again,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("comment_like_count", comment.getLikeCount());
        data.putExtra("comment_reply_count", comment.getReplyCount());
        data.putExtra("comment_islike", comment.isLike());
        data.putExtra("comment_position", position);
        // setResult must come before super.finish(), or the result does not reach the caller; both
        // the back view and the system back key end up in this method.
        setResult(RESULT_OK, data);
        super.finish();
        // Replaces the default transition with these two animations, keep_original_state for the
        // screen beneath and out_to_right for this one; it takes effect only when called right
        // after finish.
        overridePendingTransition(AppResources.AnimRes.keep_original_state, AppResources.AnimRes.out_to_right);
    }
}
