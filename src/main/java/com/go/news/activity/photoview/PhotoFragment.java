/*
 * Shows one photo of a gallery in the photo viewer. Its arguments carry the image, its zero-based
 * position and the photo count. The photo is loaded from its URL, and the label reads position
 * plus one over the count, e.g. position 2 of 10 shows "3/10".
 */
package com.go.news.activity.photoview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.news.AppResources;
import com.go.news.engine.image.ImageLoader;
import com.go.news.entity.model.NewsImage;

/**
 * One page of the photo viewer: the photo, and "n/count" under it.
 */
public class PhotoFragment extends Fragment {

    /**
     * Argument keys, all set by newInstance.
     */
    private static final String ARG_IMAGE = "image";
    private static final String ARG_POSITION = "position";
    private static final String ARG_COUNT = "count";

    /**
     * position is zero-based; count is the total number of photos in the gallery.
     */
    public static PhotoFragment newInstance(NewsImage image, int position, int count) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE, image);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_COUNT, count);
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_photo, container, false);
        Bundle args = getArguments();
        NewsImage image = args.getParcelable(ARG_IMAGE);
        // The photo is loaded without cropping, unlike the centre-cropped thumbnails elsewhere.
        ImageLoader.with(getContext()).load(image.getUrl()).into((ImageView) view.findViewById(AppResources.IdRes.iv_photo));
        ((TextView) view.findViewById(AppResources.IdRes.tv_index)).setText(
                (args.getInt(ARG_POSITION) + 1) + "/" + args.getInt(ARG_COUNT));
        return view;
    }
}
