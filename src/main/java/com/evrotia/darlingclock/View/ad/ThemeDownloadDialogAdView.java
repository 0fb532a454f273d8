package com.evrotia.darlingclock.View.ad;

import android.content.Context;

import com.evrotia.darlingclock.Manager.AppSettings;

/**
 * The ad that slides over the preview in the theme download dialog, in the layout the user's ad
 * style picks.
 */
public class ThemeDownloadDialogAdView extends AdBaseView {

    public ThemeDownloadDialogAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // Read each time an ad is inflated, so a new ad style applies from the next bind.
        return AppSettings.getInstance(getContext()).getThemeDownloadDialogLayout();
    }
}
