/*
 * Turns a list of NewsBean into RecyclerView rows. An entry can be a news item, a marker item
 * identified by its article type, or an ad wrapper carrying an AdModuleInfoBean. The rows are an
 * optional gap header, then either one error row (while newsList is empty and an error view is
 * set) or one row per entry, then an optional load footer while the list is non-empty.
 * getItemViewType maps positions to view types, onCreateViewHolder attaches a click handler that
 * routes by article type, and onBindViewHolder fills each row. The methods here that change
 * entries or the footer call notifyDataSetChanged.
 */
package com.go.news.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.facebook.ads.NativeAd;
import com.go.news.AppResources;
import com.go.news.engine.cache.AdManager;
import com.go.news.engine.image.ImageLoader;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the news lists. A row is a news item, laid out by its article type, or one of the items
 * the screens put between the news: a module's header (article type 25) and footer (26), the hot
 * news "more" item (24), an ad. A paged list can end with a footer row that shows loading or the
 * end of the list.
 */
public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Article types of marker entries. These use the text layout, and onRowClick gives each of
     * them its own tap handling.
     */
    private static final int ARTICLE_TYPE_MORE = 24;
    private static final int ARTICLE_TYPE_MODULE_HEADER = 25;
    private static final int ARTICLE_TYPE_MODULE_FOOTER = 26;

    /**
     * View types 1 to 3 are news layouts, 4 to 6 marker rows and 7 ads. Types 8 to 10 come from
     * the position alone, not from a list entry.
     */
    private static final int VIEW_TYPE_SMALL_IMAGE = 1;
    private static final int VIEW_TYPE_THREE_IMAGES = 2;
    private static final int VIEW_TYPE_LARGE_IMAGE = 3;
    private static final int VIEW_TYPE_MORE = 4;
    private static final int VIEW_TYPE_MODULE_HEADER = 5;
    private static final int VIEW_TYPE_MODULE_FOOTER = 6;
    private static final int VIEW_TYPE_AD = 7;
    private static final int VIEW_TYPE_LOAD_FOOTER = 8;
    private static final int VIEW_TYPE_HEADER = 9;
    private static final int VIEW_TYPE_ERROR = 10;

    protected Context context;
    /**
     * Holds news, marker and ad entries together; row positions are offset from its indexes by
     * getHeaderCount.
     */
    protected List<NewsBean> newsList;
    /**
     * A gap row above the news.
     */
    protected boolean showHeader;
    /**
     * Shown in place of the news while there are none.
     */
    protected View errorView;

    /**
     * Set by enableFooter; nothing here sets it back to false.
     */
    private boolean footerEnabled;
    /**
     * False makes the footer show progress and a loading text; true hides the progress and shows
     * the end-of-list text.
     */
    private boolean noMore;
    /**
     * The ad entry added by setAdModuleInfo, kept so the next call can remove it. Entries added by
     * insertAd are not tracked.
     */
    private NewsBean adItem;

    private ItemClickListener itemClickListener;
    private LoadEndListener loadEndListener;
    private ModuleClickListener moduleClickListener;

    /**
     * Receives the tapped news and the whole entry list, markers and ads included.
     */
    public interface ItemClickListener {
        void onItemClick(NewsBean news, List<NewsBean> newsList);
    }

    /**
     * Told when the "more" item at the end of the shown news is tapped.
     */
    public interface LoadEndListener {
        void onLoadEnd();
    }

    /**
     * Receives the module id of a tapped module footer.
     */
    public interface ModuleClickListener {
        void onModuleClick(int moduleId);
    }

    /**
     * Starts with an empty, modifiable list.
     */
    public NewsListAdapter(Context context) {
        this.context = context;
        this.newsList = new ArrayList<>();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnLoadEndListener(LoadEndListener listener) {
        loadEndListener = listener;
    }

    public void setOnModuleClickListener(ModuleClickListener listener) {
        moduleClickListener = listener;
    }

    /**
     * Starts a paged list: a footer row follows the news and shows that more is loading.
     */
    public void init() {
        // noMore is reset first, so a reused adapter shows loading again rather than the end text.
        noMore = false;
        enableFooter();
    }

    public void enableFooter() {
        footerEnabled = true;
        notifyDataSetChanged();
    }

    /**
     * The footer row tells that the list has ended.
     */
    public void showNoMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    /**
     * Replaces every entry, including ad entries added before.
     */
    public void setNews(List<NewsBean> news) {
        newsList.clear();
        newsList.addAll(news);
        notifyDataSetChanged();
    }

    public void appendNews(List<NewsBean> news) {
        newsList.addAll(news);
        notifyDataSetChanged();
    }

    /**
     * Puts the news of a refresh above the ones shown.
     */
    public void addRefreshedNews(List<NewsBean> news) {
        // The given news keep their order and all go above the existing entries.
        newsList.addAll(0, news);
        notifyDataSetChanged();
    }

    /**
     * Puts an ad row at the given row position (counted as getItemCount counts), or at the end
     * when the list is shorter.
     */
    public void insertAd(AdModuleInfoBean adModuleInfo, int position) {
        NewsBean ad = new NewsBean();
        ad.setAdModuleInfoBean(adModuleInfo);
        // The row position becomes a list index by subtracting the header row, clamped to the
        // list, e.g. with a header, position 5 gives index 4, position 0 gives 0, and position 50
        // with 10 entries gives 10 (the end).
        newsList.add(Math.max(0, Math.min(position - getHeaderCount(), newsList.size())), ad);
        notifyDataSetChanged();
    }

    /**
     * Shows the given ad as the last row of the news, in place of the ad shown before.
     */
    public void setAdModuleInfo(AdModuleInfoBean adModuleInfo) {
        // Removes the previous ad by identity before the new one is added.
        if (adItem != null) {
            newsList.remove(adItem);
        }
        adItem = new NewsBean();
        adItem.setAdModuleInfoBean(adModuleInfo);
        // The ad goes after the entries present now; news appended later go below it.
        newsList.add(adItem);
        notifyDataSetChanged();
    }

    /**
     * A tapped news item is marked read before the listener opens it, so the list shows it read.
     */
    protected void onNewsClick(int index, NewsBean news) {
        // The read flag is set before the listener runs, so when the row is next bound it gets the
        // read text colour.
        news.setRead();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(news, newsList);
        }
    }

    private int getHeaderCount() {
        return showHeader ? 1 : 0;
    }

    private boolean isShowingError() {
        // The error row needs both an error view and an empty list; being empty also hides the
        // footer.
        return errorView != null && newsList.isEmpty();
    }

    private boolean isShowingFooter() {
        return footerEnabled && !newsList.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Worked example: header on, 5 entries and footer on gives 1 + 5 + 1 = 7; header on, no
        // entries and an error view gives 1 + 1 = 2.
        return getHeaderCount() + (isShowingError() ? 1 : newsList.size()) + (isShowingFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return VIEW_TYPE_HEADER;
        }
        // While the error shows, every position after the header is the error row, since
        // getItemCount gives only one such position.
        if (isShowingError()) {
            return VIEW_TYPE_ERROR;
        }
        int index = position - getHeaderCount();
        // The index just past the last entry exists only when the footer shows, so it is the
        // footer row.
        if (index == newsList.size()) {
            return VIEW_TYPE_LOAD_FOOTER;
        }
        NewsBean news = newsList.get(index);
        // Ad entries are checked before the article type because they are blank NewsBeans that
        // carry only the ad module.
        if (news.getAdModuleInfoBean() != null) {
            return VIEW_TYPE_AD;
        }
        switch (news.getArticleType()) {
            case ARTICLE_TYPE_MORE:
                return VIEW_TYPE_MORE;
            case ARTICLE_TYPE_MODULE_HEADER:
                return VIEW_TYPE_MODULE_HEADER;
            case ARTICLE_TYPE_MODULE_FOOTER:
                return VIEW_TYPE_MODULE_FOOTER;
            // Video, GIF, gallery and large-image articles all use the large-image row.
            case NewsBean.ARTICLE_TYPE_VIDEO:
            case NewsBean.ARTICLE_TYPE_GIF:
            case NewsBean.ARTICLE_TYPE_GALLERY:
            case NewsBean.ARTICLE_TYPE_LARGE_IMAGE:
                return VIEW_TYPE_LARGE_IMAGE;
            default:
                // Other news get the three-image row when they have at least 3 images, else the
                // small-image row.
                return news.getImages() != null && news.getImages().size() >= 3 ? VIEW_TYPE_THREE_IMAGES : VIEW_TYPE_SMALL_IMAGE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // The header is an empty 8 dp gap, e.g. 16 px at a density of 2.0.
                view = new View(context);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(8 * context.getResources().getDisplayMetrics().density)));
                break;
            case VIEW_TYPE_ERROR:
                // The one error view moves into whichever holder shows it.
                if (errorView.getParent() != null) {
                    ((ViewGroup) errorView.getParent()).removeView(errorView);
                }
                view = errorView;
                break;
            case VIEW_TYPE_LOAD_FOOTER:
                view = inflater.inflate(AppResources.LayoutRes.item_news_load_footer, parent, false);
                break;
            case VIEW_TYPE_AD:
                view = inflater.inflate(AppResources.LayoutRes.news_native_ad, parent, false);
                break;
            case VIEW_TYPE_MORE:
            case VIEW_TYPE_MODULE_HEADER:
            case VIEW_TYPE_MODULE_FOOTER:
                view = inflater.inflate(AppResources.LayoutRes.item_news_text, parent, false);
                break;
            case VIEW_TYPE_THREE_IMAGES:
                view = inflater.inflate(AppResources.LayoutRes.item_news_three_images, parent, false);
                break;
            case VIEW_TYPE_LARGE_IMAGE:
                view = inflater.inflate(AppResources.LayoutRes.item_news_large_image, parent, false);
                break;
            default:
                view = inflater.inflate(AppResources.LayoutRes.item_news_small_image, parent, false);
                break;
        }
        final ItemHolder holder = new ItemHolder(view);
        // Header, error, footer and ad rows get no row click; ad taps are handled by the ad code
        // in bindAd.
        if (viewType != VIEW_TYPE_HEADER && viewType != VIEW_TYPE_ERROR && viewType != VIEW_TYPE_LOAD_FOOTER
                && viewType != VIEW_TYPE_AD) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is computed at tap time, since rows move after inserts; a holder
                    // without a position gives a negative index, and the bounds check drops it.
                    int index = holder.getAdapterPosition() - getHeaderCount();
                    if (index >= 0 && index < newsList.size()) {
                        onRowClick(index, newsList.get(index));
                    }
                }
            });
        }
        return holder;
    }

    /**
     * Module headers ignore taps, the "more" item asks for more through loadEndListener, module
     * footers pass their module id, and anything else counts as a news tap.
     */
    private void onRowClick(int index, NewsBean news) {
        switch (news.getArticleType()) {
            case ARTICLE_TYPE_MORE:
                if (loadEndListener != null) {
                    loadEndListener.onLoadEnd();
                }
                break;
            case ARTICLE_TYPE_MODULE_HEADER:
                break;
            case ARTICLE_TYPE_MODULE_FOOTER:
                if (moduleClickListener != null) {
                    moduleClickListener.onModuleClick(news.getModuleId());
                }
                break;
            default:
                onNewsClick(index, news);
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder holder = (ItemHolder) viewHolder;
        // The view type is recomputed from the position so the same branches as getItemViewType
        // apply.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_ERROR) {
            return;
        }
        if (viewType == VIEW_TYPE_LOAD_FOOTER) {
            // The footer layout's progress view and tv_text show either loading or the end of the
            // list.
            holder.progress.setVisibility(noMore ? View.GONE : View.VISIBLE);
            holder.text.setText(noMore ? AppResources.StringRes.news_sdk_no_more : AppResources.StringRes.news_sdk_loading);
            return;
        }
        // Every remaining view type is backed by a list entry at the position minus the header
        // row.
        NewsBean news = newsList.get(position - getHeaderCount());
        switch (viewType) {
            case VIEW_TYPE_AD:
                bindAd(holder.itemView, news.getAdModuleInfoBean());
                break;
            case VIEW_TYPE_MORE:
                // The "more" row shows a fixed string in link style, ignoring the entry's title.
                bindTextRow(holder.title, context.getString(AppResources.StringRes.news_sdk_more_news), true);
                break;
            case VIEW_TYPE_MODULE_HEADER:
                bindTextRow(holder.title, news.getTitle(), false);
                break;
            case VIEW_TYPE_MODULE_FOOTER:
                // A module footer shows a formatted string built from the entry's title, in link
                // style.
                bindTextRow(holder.title, context.getString(AppResources.StringRes.news_sdk_more_module_news, news.getTitle()), true);
                break;
            default:
                bindNews(holder, news);
                break;
        }
    }

    /**
     * Link rows are 14 sp, normal weight, in the accent colour; heading rows (module headers) are
     * 17 sp, bold, in the title colour.
     */
    private void bindTextRow(TextView textView, String text, boolean link) {
        textView.setText(text);
        textView.setTypeface(null, link ? Typeface.NORMAL : Typeface.BOLD);
        textView.setTextSize(link ? 14 : 17);
        textView.setTextColor(ContextCompat.getColor(context, link ? AppResources.ColorRes.news_sdk_accent : AppResources.ColorRes.news_sdk_title_text));
    }

    private void bindNews(ItemHolder holder, NewsBean news) {
        holder.title.setText(news.getTitle());
        // Read news get the read colour, which onNewsClick's setRead leads to on the next bind.
        holder.title.setTextColor(ContextCompat.getColor(context,
                news.isRead() ? AppResources.ColorRes.news_sdk_read_text : AppResources.ColorRes.news_sdk_title_text));
        holder.source.setText(news.getSource());
        // The label shows only for news that carry a hot label.
        if (news.getHotLabel() != null) {
            holder.label.setText(news.getHotLabel().getHotText());
            holder.label.setVisibility(View.VISIBLE);
        } else {
            holder.label.setVisibility(View.GONE);
        }
        // Large-image articles use getLargeImages when that list exists; every other article uses
        // getImages.
        List<NewsImage> images = news.getArticleType() == NewsBean.ARTICLE_TYPE_LARGE_IMAGE && news.getLargeImages() != null
                ? news.getLargeImages() : news.getImages();
        ImageView[] imageViews = {holder.image, holder.image2, holder.image3};
        // Walks up to three image views; views missing from this row's layout are null and
        // skipped.
        for (int i = 0; i < imageViews.length; i++) {
            if (imageViews[i] == null) {
                continue;
            }
            boolean hasImage = images != null && i < images.size();
            if (hasImage) {
                ImageLoader.with(context).load(images.get(i).getUrl()).centerCrop().into(imageViews[i]);
            } else {
                // The drawable is cleared so a recycled row does not keep the image of the news it
                // showed before.
                imageViews[i].setImageDrawable(null);
            }
            // A row of one image without one is a text row; rows of several keep their frames.
            if (holder.image2 == null) {
                imageViews[i].setVisibility(hasImage ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Own ads (type 0) are drawn by the ad manager; SDK ads (type 2) fill the row from the first
     * Facebook native ad.
     */
    private void bindAd(View adView, AdModuleInfoBean adModuleInfo) {
        // Ad types other than 0 and 2 leave the inflated ad row unfilled.
        if (adModuleInfo.getAdType() == 0) {
            List<AdInfoBean> adInfoList = adModuleInfo.getAdInfoList();
            if (adInfoList != null && !adInfoList.isEmpty()) {
                // Only the first ad of the module is shown.
                AdManager.showAdInfo(adInfoList.get(0), adView, null);
            }
        } else if (adModuleInfo.getAdType() == 2) {
            List<SdkAdSourceAdWrapper> wrappers = adModuleInfo.getSdkAdSourceAdInfoBean().getAdViewList();
            // The row is filled only when the first wrapper holds a Facebook NativeAd.
            if (wrappers != null && !wrappers.isEmpty() && wrappers.get(0).getAdObject() instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) wrappers.get(0).getAdObject();
                ((TextView) adView.findViewById(AppResources.IdRes.ad_title)).setText(nativeAd.getAdTitle());
                ((TextView) adView.findViewById(AppResources.IdRes.ad_content)).setText(nativeAd.getAdBody());
                ImageLoader.with(context).load(nativeAd.getAdCoverImage().getUrl())
                        .into((ImageView) adView.findViewById(AppResources.IdRes.ad_banner));
                ImageLoader.with(context).load(nativeAd.getAdIcon().getUrl())
                        .into((ImageView) adView.findViewById(AppResources.IdRes.ad_icon));
                // The ad drops any view it was registered with on an earlier bind, then takes this
                // row's card for click and impression handling.
                nativeAd.unregisterView();
                nativeAd.registerViewForInteraction(adView.findViewById(AppResources.IdRes.card));
            }
        }
    }

    /**
     * One holder type serves every layout; each field is null when the inflated layout lacks that
     * id, and bindNews checks the image fields for this.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView source;
        TextView label;
        ImageView image;
        ImageView image2;
        ImageView image3;
        View progress;
        TextView text;

        ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(AppResources.IdRes.tv_title);
            source = (TextView) itemView.findViewById(AppResources.IdRes.tv_source);
            label = (TextView) itemView.findViewById(AppResources.IdRes.tv_label);
            image = (ImageView) itemView.findViewById(AppResources.IdRes.iv_image);
            image2 = (ImageView) itemView.findViewById(AppResources.IdRes.iv_image_2);
            image3 = (ImageView) itemView.findViewById(AppResources.IdRes.iv_image_3);
            progress = itemView.findViewById(AppResources.IdRes.progress);
            text = (TextView) itemView.findViewById(AppResources.IdRes.tv_text);
        }
    }
}
