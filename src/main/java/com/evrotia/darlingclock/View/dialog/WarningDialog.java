/*
 * Builds a warning dialog from one inflated layout: Builder collects a title, a message or a
 * custom view, OK and cancel buttons, a banner image and a checkbox label, and create() fills or
 * hides each part of that layout. Button listeners are called with the dialog after a short delay,
 * the checkbox state can be read back through isCheckboxChecked, and a back press can be handed to
 * a listener instead of the default handling.
 */
package com.evrotia.darlingclock.View.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.goclockex.R;

public class
WarningDialog extends Dialog {
    /**
     * Set by Builder.create to the inflated layout; isCheckboxChecked reads through it.
     */
    public View contentView;
    private OnBackPressedListener onBackPressedListener;

    /**
     * The context must be an Activity, because it is cast to one to become the owner activity; any
     * other Context throws ClassCastException.
     */
    public WarningDialog(Context context, int theme) {
        super(context, theme);
        final Activity owerActivity = (Activity) context;
        setOwnerActivity(owerActivity);
    }

    /**
     * Returns false before create has set contentView, and reads the checkbox even when it is
     * hidden because no checkbox text was given.
     */
    public boolean isCheckboxChecked() {
        return contentView != null && ((CheckBox) contentView.findViewById(R.id.checkbox)).isChecked();

    }

    /**
     * Every setter returns the builder so calls can be chained; nothing is inflated until create
     * is called.
     */
    public static class Builder {
        private Context context;
        private String okText;
        private String cancelText;
        private String title;
        private String content;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener cancelListener;
        private View customView;
        private int paddingTop;
        private int paddingBottom;
        public View dialogView;
        /**
         * The value -1 means no banner; create hides the banner view in that case.
         */
        private int bannerRes = -1;
        private String checkBoxText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContentRes(int content) {
            // The resource text is cast to String, so it must be plain text rather than styled
            // text, or the cast fails; the other resource setters share this rule.
            this.content = (String) context.getText(content);
            return this;
        }

        public Builder setTitleRes(int textRes) {
            this.title = (String) context.getText(textRes);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCheckBoxTextRes(int text) {
            this.checkBoxText = (String) context.getText(text);
            return this;
        }

        /**
         * Used only when no content text is set, because create checks content first.
         */
        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        /**
         * The text resource and the listener are stored together; a later call to either overload
         * replaces both.
         */
        public Builder setOkButton(int textRel, android.content.DialogInterface.OnClickListener listener) {
            this.okText = (String) context.getText(textRel);
            this.okListener = listener;
            return this;
        }

        public Builder setOkButton(String text, android.content.DialogInterface.OnClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        public Builder setCancelButton(int textRel, android.content.DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(textRel);
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, android.content.DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setBannerRes(int drawableId) {
            bannerRes = drawableId;
            return this;
        }

        /**
         * Each call inflates a new layout and a new dialog, and dialogView is overwritten with the
         * latest layout.
         */
        public WarningDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final WarningDialog dialog = new WarningDialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.dialog_warning_layout, null);
            dialog.contentView = layout;
            dialogView = layout;
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.dialog_warning_title)).setText(title);
            // A null OK text hides the button; with text but no listener the button stays visible
            // but has no click handler and its ripple color is not set.
            if (okText != null) {
                ((TextView) layout.findViewById(R.id.dialog_warning_ok_text)).setText(okText);
                if (okListener != null) {
                    ((RippleRelativeLayout) layout.findViewById(R.id.dialog_warning_ok)).getmEffect().setColor(context.getResources().getColor(R.color.main_button_normal));
                    ((RelativeLayout) layout.findViewById(R.id.dialog_warning_ok)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The listener runs 150 ms after the tap on the layout's handler with
                            // BUTTON_POSITIVE; the dialog is not dismissed here, so the listener
                            // must do that itself.
                            layout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            }, 150);

                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_warning_ok).setVisibility(View.GONE);
            }
            // The cancel button follows the same rules as the OK button, except that its ripple
            // color is set even without a listener, and it reports BUTTON_NEGATIVE.
            if (cancelText != null) {
                ((TextView) layout.findViewById(R.id.dialog_warning_cancel_text)).setText(cancelText);
                ((RippleRelativeLayout) layout.findViewById(R.id.dialog_warning_cancel)).getmEffect().setColor(context.getResources().getColor(R.color.main_button_normal));
                if (cancelListener != null) {
                    ((RelativeLayout) layout.findViewById(R.id.dialog_warning_cancel)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            layout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            }, 150);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_warning_cancel).setVisibility(View.GONE);
            }
            // Message text wins over a custom view; a custom view hides the title and both buttons
            // and replaces everything in the content area, filling it in both directions.
            if (content != null) {
                ((TextView) layout.findViewById(R.id.dialog_warning_content)).setText(content);
            } else if (customView != null) {
                layout.findViewById(R.id.dialog_warning_title).setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_button_layout).setVisibility(View.GONE);
                ((LinearLayout) layout.findViewById(R.id.dialog_contentview)).removeAllViews();
                layout.findViewById(R.id.dialog_contentview).setPadding(0, paddingTop, 0, paddingBottom);
                ((LinearLayout) layout.findViewById(R.id.dialog_contentview)).addView(customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            ImageView banner = (ImageView) layout.findViewById(R.id.banner);
            if (bannerRes == -1) {
                banner.setVisibility(View.GONE);
            } else {
                banner.setVisibility(View.VISIBLE);
                banner.setImageResource(bannerRes);
            }

            // The checkbox appears only when checkbox text was set.
            if (checkBoxText == null) {
                layout.findViewById(R.id.checkbox).setVisibility(View.GONE);
            } else {
                CheckBox checkbox = (CheckBox) layout.findViewById(R.id.checkbox);
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setText(checkBoxText);
            }

            // The same layout was already added through addContentView; setContentView installs it
            // again as the dialog's only content.
            dialog.setContentView(layout);
            return dialog;
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * A registered listener replaces the default back handling completely, so the dialog stays
     * open unless the listener closes it.
     */
    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.onBack();
        } else {
            super.onBackPressed();
        }
    }

    public interface OnBackPressedListener {
        void onBack();
    }
}
