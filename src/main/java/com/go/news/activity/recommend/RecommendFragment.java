/*
 * Builds one page of a recommend screen from the news list that the hosting RecommendBaseActivity
 * returns for this page's position. Each news gets its own row: a page with exactly one news uses
 * the three-image layout, and any other size uses the one-image layout. Only a RecommendActivity
 * host gets the ad layout, bound through the host with its ad module. Tapping a row opens
 * NewsDetailActivity with that news and the recommendation location, then finishes the host.
 */
package com.go.news.activity.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go.news.AppResources;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.engine.image.ImageLoader;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsImage;
import com.go.news.ui.NewsView;

import java.util.List;

/**
 * One page of the recommend screens, built from the activity's page at this position: one news
 * with three of its images, or two news with one image each. In the full-screen style the page
 * also shows the screen's ad. A tap opens the news and closes the recommend screen.
 */
public class RecommendFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    public static RecommendFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_recommend, container, false);
        RecommendBaseActivity activity = (RecommendBaseActivity) getActivity();
        // The host must be a RecommendBaseActivity; the page's content comes from it by position
        // rather than from the arguments.
        List<NewsBean> page = activity.getPage(getArguments().getInt(ARG_POSITION));
        LinearLayout newsContainer = (LinearLayout) view.findViewById(AppResources.IdRes.news_container);
        for (NewsBean news : page) {
            // A page holding a single news uses the three-image layout; pages of two or more use
            // one image each.
            newsContainer.addView(createNewsView(inflater, newsContainer, news, page.size() == 1));
        }
        // Only the RecommendActivity host shows the ad; other recommend hosts leave rl_ad as the
        // layout sets it.
        if (activity instanceof RecommendActivity) {
            View adLayout = view.findViewById(AppResources.IdRes.rl_ad);
            adLayout.setVisibility(View.VISIBLE);
            activity.bindAdView(((RecommendActivity) activity).getAdModuleInfo(), adLayout);
        }
        return view;
    }

    private View createNewsView(LayoutInflater inflater, ViewGroup parent, final NewsBean news, boolean threeImages) {
        View newsView = inflater.inflate(threeImages ? AppResources.LayoutRes.item_recommend_three_images
                : AppResources.LayoutRes.item_recommend_one_image, parent, false);
        ((TextView) newsView.findViewById(AppResources.IdRes.tv_title)).setText(news.getTitle());
        List<NewsImage> images = news.getImages();
        // Loads up to min(3, images.size()) images. An id missing from the inflated layout gives
        // null and is skipped, so a layout with only iv_image takes just the first image.
        int[] imageIds = {AppResources.IdRes.iv_image, AppResources.IdRes.iv_image_2, AppResources.IdRes.iv_image_3};
        for (int i = 0; i < imageIds.length && i < images.size(); i++) {
            ImageView imageView = (ImageView) newsView.findViewById(imageIds[i]);
            if (imageView != null) {
                ImageLoader.with(getContext()).load(images.get(i).getUrl()).centerCrop().into(imageView);
            }
        }
        newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("NEWS", news);
                intent.putExtra("integration_location", NewsView.RECOMMENDATION_PAGE);
                startActivity(intent);
                // The host closes once the detail screen starts, so backing out of the news does
                // not return to the recommend page.
                getActivity().finish();
            }
        });
        return newsView;
    }
}
