/*
 * Turns the trailing part of a formatted string into a tappable link and sends taps to the given
 * listener.
 */
package com.evrotia.darlingclock.gdprprivacypolicy.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class LinkTextHelper {

    /**
     * 把 linkStrRes 对应的文字设为可点击链接，该文字需位于格式化后字符串的末尾
     */
    public static void setLinkText(TextView textView, int totalStrRes, int linkStrRes, int linkColorRes, View.OnClickListener listener) {
        final Context context = textView.getContext();

        String linkString = context.getString(linkStrRes);
        // The link text is the format argument of the full string; for example "Read our %1$s"
        // with "Privacy Policy" gives a 23-character string, so the link starts at 23 - 14 = 9 and
        // covers 9 to 23.
        String fullString = context.getString(totalStrRes, linkString);

        final int linkDrawableWidth = linkString.length();

        int linkStartIndex = fullString.length() - linkDrawableWidth;

        final LinkSpan linkSpan = new LinkSpan();

        final SpannableString spannableString = new SpannableString(fullString);
        spannableString.setSpan(linkSpan, linkStartIndex, linkStartIndex + linkDrawableWidth, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes touches on the TextView to the span's onClick; without it the
        // link would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection color that would otherwise flash over the
        // link when it is pressed.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setLinkTextColor(ResourcesCompat.getColor(context.getResources(), linkColorRes, context.getTheme()));
        textView.setText(spannableString);

        // LinkSpan reads its listener only when clicked, so setting it after setText still takes
        // effect.
        linkSpan.setListener(listener);
    }
}
