/*
 * Re-exports the news module's generated resource ids under nested classes named after each
 * resource type, so module code writes AppResources.LayoutRes.x where it would write R.layout.x.
 * Every field is a static final int copied from the R field of the same name, and code passes
 * these ints to the Android resource and view APIs exactly as it would pass R ids. Adding,
 * renaming or removing a resource means changing the matching line here, or this file stops
 * compiling.
 */
package com.go.news;

/**
 * The news module's resource ids under the names its classes use: an alias of {@link R}, one
 * nested class per resource type.
 */
public final class AppResources {

    /**
     * Animation resource ids, given to Activity.overridePendingTransition as enter and exit
     * animations; CommentReplyActivity.finish passes keep_original_state as the enter animation
     * and out_to_right as the exit one.
     */
    public static final class AnimRes {
        public static final int entry = R.anim.entry;
        public static final int exist = R.anim.exist;
        public static final int in_from_left = R.anim.in_from_left;
        public static final int in_from_right = R.anim.in_from_right;
        public static final int keep_original_state = R.anim.keep_original_state;
        public static final int out_to_right = R.anim.out_to_right;
    }

    /**
     * Array resource ids; the element type of names_font_size is set by its declaration in
     * res/values, so it must be read with the Resources getter that matches that declaration.
     */
    public static final class ArrayRes {
        public static final int names_font_size = R.array.names_font_size;
    }

    /**
     * Colour resource ids, not colour values: pass them through the Resources or ContextCompat
     * colour getter to get the ARGB int before handing them to a method that expects a colour, or
     * the id's bits are drawn as a colour.
     */
    public static final class ColorRes {
        public static final int news_sdk_accent = R.color.news_sdk_accent;
        public static final int news_sdk_read_text = R.color.news_sdk_read_text;
        public static final int news_sdk_single_news_text = R.color.news_sdk_single_news_text;
        public static final int news_sdk_smart_view_bg = R.color.news_sdk_smart_view_bg;
        public static final int news_sdk_title_text = R.color.news_sdk_title_text;
        public static final int news_sdk_translucent_single_news_bg = R.color.news_sdk_translucent_single_news_bg;
        public static final int news_sdk_translucent_single_news_text = R.color.news_sdk_translucent_single_news_text;
        public static final int news_sdk_transparent = R.color.news_sdk_transparent;
    }

    /**
     * Dimension resource ids; Resources.getDimensionPixelSize or getDimension turns each into
     * pixels for the current display density, so one id can give different pixel counts on
     * different devices.
     */
    public static final class DimenRes {
        public static final int news_sdk_pop_window_margin = R.dimen.news_sdk_pop_window_margin;
        public static final int news_sdk_single_news_big_image_height = R.dimen.news_sdk_single_news_big_image_height;
        public static final int news_sdk_single_news_big_image_width = R.dimen.news_sdk_single_news_big_image_width;
        public static final int news_sdk_single_news_corner_radius = R.dimen.news_sdk_single_news_corner_radius;
        public static final int news_sdk_single_news_small_image_height = R.dimen.news_sdk_single_news_small_image_height;
        public static final int news_sdk_single_news_small_image_width = R.dimen.news_sdk_single_news_small_image_width;
    }

    /**
     * Drawable resource ids, for calls such as setImageResource or setBackgroundResource; the
     * Drawable itself is created only when one of these loads it.
     */
    public static final class DrawableRes {
        public static final int bg_red_number = R.drawable.bg_red_number;
        public static final int ic_notification = R.drawable.ic_notification;
        public static final int ic_notification_breaking = R.drawable.ic_notification_breaking;
        public static final int ic_notification_hot = R.drawable.ic_notification_hot;
        public static final int ic_notification_trending = R.drawable.ic_notification_trending;
        public static final int popupwindow_bg = R.drawable.popupwindow_bg;
        public static final int selector_hot_news = R.drawable.selector_hot_news;
        public static final int single_news_bg_selector = R.drawable.single_news_bg_selector;
    }

    /**
     * View ids from the module's layouts. One id may appear in several layouts, and findViewById
     * returns the first match in the tree it searches, so a lookup must start from a view whose
     * subtree holds the wanted copy; CommentReplyActivity, for example, looks up tv_like under the
     * layout_comment view rather than the whole screen.
     */
    public static final class IdRes {
        public static final int ad_action = R.id.ad_action;
        public static final int ad_banner = R.id.ad_banner;
        public static final int ad_banner_container = R.id.ad_banner_container;
        public static final int ad_content = R.id.ad_content;
        public static final int ad_icon = R.id.ad_icon;
        public static final int ad_title = R.id.ad_title;
        public static final int app_action = R.id.app_action;
        public static final int back = R.id.back;
        public static final int banner = R.id.banner;
        public static final int base = R.id.base;
        public static final int bottom = R.id.bottom;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_send = R.id.btn_send;
        public static final int card = R.id.card;
        public static final int close = R.id.close;
        public static final int comment_list = R.id.comment_list;
        public static final int container = R.id.container;
        /**
         * CommentReplyActivity casts this view to EditText, so any layout it uses must give this
         * id to an EditText or a subclass, or the cast throws ClassCastException.
         */
        public static final int et_comment = R.id.et_comment;
        public static final int fb_ad_choice = R.id.fb_ad_choice;
        public static final int fontSize = R.id.fontSize;
        public static final int fragment = R.id.fragment;
        public static final int header = R.id.header;
        public static final int iv = R.id.iv;
        public static final int iv_flag = R.id.iv_flag;
        public static final int iv_image = R.id.iv_image;
        public static final int iv_image_2 = R.id.iv_image_2;
        public static final int iv_image_3 = R.id.iv_image_3;
        public static final int iv_photo = R.id.iv_photo;
        /**
         * The comment block in CommentReplyActivity; NewsDetailFragment.bindComment fills it, and
         * tv_like must lie inside it.
         */
        public static final int layout_comment = R.id.layout_comment;
        public static final int layout_dot_indicator = R.id.layout_dot_indicator;
        public static final int layout_pointer = R.id.layout_pointer;
        public static final int layout_related = R.id.layout_related;
        public static final int loading = R.id.loading;
        public static final int mContent = R.id.mContent;
        public static final int mImage = R.id.mImage;
        public static final int mTextView = R.id.mTextView;
        public static final int mTime = R.id.mTime;
        public static final int mViewPager = R.id.mViewPager;
        public static final int media_view = R.id.media_view;
        public static final int more = R.id.more;
        public static final int news_container = R.id.news_container;
        public static final int news_image = R.id.news_image;
        public static final int news_root = R.id.news_root;
        public static final int news_title = R.id.news_title;
        public static final int outside = R.id.outside;
        public static final int progress = R.id.progress;
        public static final int recycler_view = R.id.recycler_view;
        public static final int refresh_prompt = R.id.refresh_prompt;
        public static final int refresh_tips = R.id.refresh_tips;
        /**
         * Cast to LinearLayout in CommentReplyActivity, which clears it and adds one inflated
         * item_news_reply view per reply.
         */
        public static final int reply_list = R.id.reply_list;
        public static final int rl_ad = R.id.rl_ad;
        /**
         * CommentReplyActivity hands the view with this id to BaseActivity.applyWindowLayout,
         * which gives it FrameLayout.LayoutParams sized from the window ratio extras.
         */
        public static final int root = R.id.root;
        public static final int rv_hot_news = R.id.rv_hot_news;
        public static final int save = R.id.save;
        public static final int scroll_view = R.id.scroll_view;
        public static final int seekBar = R.id.seekBar;
        public static final int share = R.id.share;
        public static final int toolbar = R.id.toolbar;
        public static final int toolbar_right_btn = R.id.toolbar_right_btn;
        public static final int toolbar_title = R.id.toolbar_title;
        public static final int tv_add_comment = R.id.tv_add_comment;
        public static final int tv_comment_num = R.id.tv_comment_num;
        public static final int tv_comment_posted = R.id.tv_comment_posted;
        public static final int tv_comments_title = R.id.tv_comments_title;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_desc = R.id.tv_desc;
        public static final int tv_error = R.id.tv_error;
        public static final int tv_font = R.id.tv_font;
        public static final int tv_index = R.id.tv_index;
        public static final int tv_label = R.id.tv_label;
        /**
         * Looked up under layout_comment; a click toggles the like, which shows at once and is
         * then sent to the server.
         */
        public static final int tv_like = R.id.tv_like;
        public static final int tv_more_comments = R.id.tv_more_comments;
        public static final int tv_no_comment = R.id.tv_no_comment;
        public static final int tv_reply = R.id.tv_reply;
        public static final int tv_source = R.id.tv_source;
        public static final int tv_text = R.id.tv_text;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_user_name = R.id.tv_user_name;
        public static final int view_pager = R.id.view_pager;
        public static final int vp = R.id.vp;
        public static final int web_toggle_btn = R.id.web_toggle_btn;
        public static final int web_view = R.id.web_view;
    }

    /**
     * Layout resource ids, given to setContentView or LayoutInflater.inflate; the view classes the
     * code casts to depend on these files' root and child elements.
     */
    public static final class LayoutRes {
        /**
         * Must contain root, toolbar_title, back, layout_comment, reply_list, et_comment and
         * btn_send, since CommentReplyActivity calls methods on each of them right after
         * setContentView.
         */
        public static final int activity_comment_reply = R.layout.activity_comment_reply;
        public static final int activity_hot_news = R.layout.activity_hot_news;
        public static final int activity_input_comment = R.layout.activity_input_comment;
        public static final int activity_news_detail = R.layout.activity_news_detail;
        public static final int activity_news_list = R.layout.activity_news_list;
        public static final int activity_photo_view = R.layout.activity_photo_view;
        public static final int activity_recommend = R.layout.activity_recommend;
        public static final int activity_recommend_dialog = R.layout.activity_recommend_dialog;
        public static final int custom_notification = R.layout.custom_notification;
        public static final int custom_notification_picture = R.layout.custom_notification_picture;
        public static final int detail_more_popup_window = R.layout.detail_more_popup_window;
        public static final int fragment_news_detail = R.layout.fragment_news_detail;
        public static final int fragment_photo = R.layout.fragment_photo;
        public static final int fragment_recommend = R.layout.fragment_recommend;
        public static final int item_news_comment = R.layout.item_news_comment;
        public static final int item_news_large_image = R.layout.item_news_large_image;
        public static final int item_news_load_footer = R.layout.item_news_load_footer;
        /**
         * Its root element must be a TextView: CommentReplyActivity inflates it into reply_list
         * with attachToRoot false, casts the returned root and sets "name: content" as its text.
         */
        public static final int item_news_reply = R.layout.item_news_reply;
        public static final int item_news_small_image = R.layout.item_news_small_image;
        public static final int item_news_text = R.layout.item_news_text;
        public static final int item_news_three_images = R.layout.item_news_three_images;
        public static final int item_recommend_one_image = R.layout.item_recommend_one_image;
        public static final int item_recommend_three_images = R.layout.item_recommend_three_images;
        public static final int iv_dot_indicator_dark = R.layout.iv_dot_indicator_dark;
        public static final int iv_dot_indicator_light = R.layout.iv_dot_indicator_light;
        public static final int layout_banner_app = R.layout.layout_banner_app;
        public static final int layout_banner_news = R.layout.layout_banner_news;
        public static final int layout_network_error = R.layout.layout_network_error;
        public static final int news_detail_adview = R.layout.news_detail_adview;
        public static final int news_native_ad = R.layout.news_native_ad;
        public static final int seekbar_font_size = R.layout.seekbar_font_size;
        public static final int single_news = R.layout.single_news;
    }

    /**
     * Plurals resource ids; read them with Resources.getQuantityString and a count, which picks
     * the text form for that count under the current locale's plural rules.
     */
    public static final class PluralsRes {
        public static final int news_sdk_replies = R.plurals.news_sdk_replies;
    }

    /**
     * String resource ids; Context.getString, TextView.setText(int) and Toast.makeText(Context,
     * int, int) each resolve them in the current locale.
     */
    public static final class StringRes {
        public static final int comment_posted_successfully = R.string.comment_posted_successfully;
        /**
         * CommentReplyActivity shows this in a short toast whenever loading replies or posting a
         * reply fails.
         */
        public static final int network_error_please_try_again = R.string.network_error_please_try_again;
        /**
         * Used in CommentReplyActivity as the name before a reply whose user, or whose user's
         * name, is null.
         */
        public static final int news_sdk_anonymous = R.string.news_sdk_anonymous;
        public static final int news_sdk_h5 = R.string.news_sdk_h5;
        public static final int news_sdk_hot_news_title = R.string.news_sdk_hot_news_title;
        public static final int news_sdk_loading = R.string.news_sdk_loading;
        public static final int news_sdk_more_module_news = R.string.news_sdk_more_module_news;
        public static final int news_sdk_more_news = R.string.news_sdk_more_news;
        public static final int news_sdk_no_more = R.string.news_sdk_no_more;
        public static final int news_sdk_reply = R.string.news_sdk_reply;
        public static final int news_sdk_share = R.string.news_sdk_share;
        public static final int news_sdk_source = R.string.news_sdk_source;
    }

    /**
     * Style resource ids; each is passed where an API expects a style or theme resource, not read
     * as a value.
     */
    public static final class StyleRes {
        public static final int popup_window = R.style.popup_window;
    }
}
