/*
 * Builds and shows modal dialogs on top of WarningDialog: a three-slot theme picker, a QR share
 * card, a quick-add alarm editor and a calendar sync prompt. Each show method inflates or
 * configures content, sizes the window from the screen width with dpToPx, wires listeners, shows
 * the dialog and reports a statistics event. Static flags block a second QR, quick-add or calendar
 * dialog until the first one's dismiss listener clears them. The slot package fields are static
 * state that showThemeGuideDialog can overwrite for the rest of the process.
 */
package com.evrotia.darlingclock.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.PermissionManager2;
import com.evrotia.darlingclock.View.RippleImageView;
import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.darlingclock.View.RippleTextView;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.View.edit.EditCustomRemarkView;
import com.evrotia.darlingclock.View.edit.EditRepeateView;
import com.evrotia.darlingclock.View.edit.EditTimeSelectorView;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.schedule.AlarmLoader;
import com.evrotia.darlingclock.schedule.entry.AlarmGroup;
import com.evrotia.darlingclock.schedule.entry.AlarmItem;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeConstants;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ThemeDialogs {

    /**
     * Package names for the three preset theme slots. showThemeGuideDialog replaces the second and
     * third with "Normal" when they match the current theme, and nothing here sets them back.
     */
    private static String THEME_GLOW_PACKAGE = "com.evrotia.darlingclock.theme.glow";
    private static String THEME_SUBMARINER_PACKAGE = "com.evrotia.darlingclock.theme.submariner";
    private static String THEME_NIELLO_PACKAGE = "com.evrotia.darlingclock.theme.niello";

    /**
     * Slot packages read by the guide dialog's badges and OK handler; the second and third are
     * overwritten at the same time as their constants.
     */
    private static String firstThemePackage = THEME_GLOW_PACKAGE;
    private static String secondThemePackage = THEME_SUBMARINER_PACKAGE;
    private static String thirdThemePackage = THEME_NIELLO_PACKAGE;

    /**
     * Each flag is set when its dialog is shown and cleared only in that dialog's dismiss
     * listener, so a call made before dismissal returns without showing anything.
     */
    private static boolean qrDialogShowing = false;
    private static boolean quickAddDialogShowing = false;
    private static boolean calendarDialogShowing = false;
    /**
     * Set once the quick-add Done path has saved a group, so the dismiss listener skips the close
     * event. It is reset at the start of both showQuickAddDialog and showCalendarSyncDialog.
     */
    private static boolean quickAddSaved = false;

    /**
     * Receives the guide dialog's outcome: onThemeChosen(true) after a theme is applied,
     * onThemeChosen(false) after opening the shop, and onThemeDialogClosed when the dialog is
     * closed without a choice.
     */
    public interface DialogCallback {
        void onThemeChosen(boolean needHide);

        void onThemeDialogClosed();
    }

    /**
     * Selection state lives in the three mask views: each image click shows its own mask and hides
     * the other two, and the OK handler acts on the slot whose mask is visible. The listeners call
     * callback, so it must be non-null once any button is used.
     */
    public static void showThemeGuideDialog(final Activity activity, final DialogCallback callback) {
        if (activity == null) {
            return;
        }

        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_new_theme_guide, null);
        final View ok = view.findViewById(R.id.dialog_warning_ok);
        final View close = view.findViewById(R.id.dialog_warning_cancel);
        ((RippleRelativeLayout) ok).getmEffect().setColor(Color.BLACK);
        ((RippleRelativeLayout) close).getmEffect().setColor(Color.BLACK);

        // The three slots share the dialog width minus two 5dp gaps. On a 1080px screen at density
        // 3: padding 75px, dialogWidth 1080 - 150 = 930, slot width (930 - 30) / 3 = 300, slot
        // height (int)(300 * 1.5778) = 473.
        int dialogPadding = dpToPx(activity, 25);
        int dialogWidth = ScreenUtils2.getScreenWidth(activity) - (dialogPadding * 2);
        int imageSpaceWidth = (dialogWidth - dpToPx(activity, 5) * 2) / 3;
        int imageSpaceHeight = (int) (imageSpaceWidth * 1.577777777778f);

        Drawable previewFirst = ContextCompat.getDrawable(activity, R.drawable.theme_guide_preview1);
        // A preset theme that is already in use is replaced by the default theme in its slot
        Drawable previewSecond;
        // The current package is compared with ThemeConstants.SUBMARINER_THEME for the second slot
        // and ThemeConstants.THEME_PACKAGES[1] for the third. On a match the built-in preview and
        // the "Normal" package are swapped in. Otherwise ThemeDrawableLoader loads the preview by
        // its literal package name, not from the slot field.
        if (ThemeManager.getInstance().getCurrentThemePackage()
                .equals(ThemeConstants.SUBMARINER_THEME)) {
            previewSecond = ContextCompat.getDrawable(activity, R.drawable.preview1);
            secondThemePackage = "Normal";
            THEME_SUBMARINER_PACKAGE = "Normal";
        } else {
            previewSecond = ThemeDrawableLoader.getInstance()
                    .loadDrawable("com.evrotia.darlingclock.theme.submariner", "preview1");
        }
        Drawable previewThird;
        if (ThemeManager.getInstance().getCurrentThemePackage()
                .equals(ThemeConstants.THEME_PACKAGES[1])) {
            previewThird = ContextCompat.getDrawable(activity, R.drawable.preview1);
            thirdThemePackage = "Normal";
            THEME_NIELLO_PACKAGE = "Normal";
        } else {
            previewThird = ThemeDrawableLoader.getInstance()
                    .loadDrawable("com.evrotia.darlingclock.theme.niello", "preview1");
        }

        RippleImageView firstImage = (RippleImageView) view.findViewById(R.id.first_theme_image);
        final RippleImageView secondImage = (RippleImageView) view.findViewById(R.id.second_theme_image);
        final RippleImageView thirdImage = (RippleImageView) view.findViewById(R.id.third_theme_image);
        final View firstMask = view.findViewById(R.id.first_mask);
        final View secondMask = view.findViewById(R.id.second_mask);
        final View thirdMask = view.findViewById(R.id.third_mask);
        final View firstImageLayout = view.findViewById(R.id.first_theme_image_layout);
        final View secondImageLayout = view.findViewById(R.id.second_theme_image_layout);
        final View thirdImageLayout = view.findViewById(R.id.third_theme_image_layout);
        // The layout params are changed in place before the view is attached, so the new sizes
        // apply at the dialog's first layout.
        firstImageLayout.getLayoutParams().width = imageSpaceWidth;
        firstImageLayout.getLayoutParams().height = imageSpaceHeight;
        secondImageLayout.getLayoutParams().width = imageSpaceWidth;
        secondImageLayout.getLayoutParams().height = imageSpaceHeight;
        thirdImageLayout.getLayoutParams().width = imageSpaceWidth;
        thirdImageLayout.getLayoutParams().height = imageSpaceHeight;

        firstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondMask.setVisibility(View.GONE);
                thirdMask.setVisibility(View.GONE);
                firstMask.setVisibility(View.VISIBLE);
            }
        });
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondMask.setVisibility(View.VISIBLE);
                thirdMask.setVisibility(View.GONE);
                firstMask.setVisibility(View.GONE);
            }
        });
        thirdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondMask.setVisibility(View.GONE);
                thirdMask.setVisibility(View.VISIBLE);
                firstMask.setVisibility(View.GONE);
            }
        });

        final View localFirst = view.findViewById(R.id.local_first);
        final View localSecond = view.findViewById(R.id.local_second);
        final View localThird = view.findViewById(R.id.local_third);

        builder.setCustomView(view);

        // The window width is set after create so that it replaces the dialog's default width;
        // outside touches do not dismiss this dialog.
        final WarningDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);

        // Close and back both call onThemeDialogClosed before dismissing; only the close button
        // reports the pr_theme_close event.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onThemeDialogClosed();
                dialog.dismiss();
                StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                        "pr_theme_close", "", "", "", "");
            }
        });

        firstImage.setImageDrawable(previewFirst);
        secondImage.setImageDrawable(previewSecond);
        thirdImage.setImageDrawable(previewThird);

        dialog.setOnBackPressedListener(new WarningDialog.OnBackPressedListener() {
            @Override
            public void onBack() {
                callback.onThemeDialogClosed();
                dialog.dismiss();
            }
        });
        dialog.show();

        // Badges are set after show(). A slot's badge appears when ThemeManager returns theme info
        // for its package, the same test the OK handler uses to decide whether a theme can be
        // applied.
        if (ThemeManager.getInstance().getThemeInfo(firstThemePackage) != null) {
            localFirst.setVisibility(View.VISIBLE);
        }
        if (ThemeManager.getInstance().getThemeInfo(secondThemePackage) != null) {
            localSecond.setVisibility(View.VISIBLE);
        }
        if (ThemeManager.getInstance().getThemeInfo(thirdThemePackage) != null) {
            localThird.setVisibility(View.VISIBLE);
        }

        // For the second or third slot without theme info, nothing is applied and the callback is
        // not called, but the package is still reported and the dialog dismissed. With no mask
        // visible, the reported package stays empty.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String themePackage = "";
                // In the first slot, an installed theme is applied like the other slots. An
                // uninstalled one opens the shop, sets the rate-us setting to -2 and reports
                // onThemeChosen(false).
                if (firstMask.getVisibility() == View.VISIBLE) {
                    if (ThemeManager.getInstance().getThemeInfo(firstThemePackage) != null) {
                        ThemeManager.getInstance().setTheme(activity, firstThemePackage);
                        callback.onThemeChosen(true);
                    } else {
                        activity.startActivity(new Intent(activity, AlarmShopManagerActivity.class));
                        AppSettings.getInstance(activity).setNeedShowRateUs(-2);
                        callback.onThemeChosen(false);
                    }
                    themePackage = firstThemePackage;
                } else if (secondMask.getVisibility() == View.VISIBLE) {
                    if (ThemeManager.getInstance().getThemeInfo(secondThemePackage) != null) {
                        ThemeManager.getInstance().setTheme(activity, secondThemePackage);
                        callback.onThemeChosen(true);
                    }
                    themePackage = secondThemePackage;
                } else if (thirdMask.getVisibility() == View.VISIBLE) {
                    if (ThemeManager.getInstance().getThemeInfo(thirdThemePackage) != null) {
                        ThemeManager.getInstance().setTheme(activity, thirdThemePackage);
                        callback.onThemeChosen(true);
                    }
                    themePackage = thirdThemePackage;
                } else {
                    callback.onThemeDialogClosed();
                }
                StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                        "c000_pr_theme_choose", "", "", "", themePackage);
                dialog.dismiss();
            }
        });
        // Reported once per call, after the dialog is shown and before any button is used.
        StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                "f000_theme_enter", "", "", "", "null");
    }

    /**
     * Converts dp to pixels and truncates the float result; 25dp at density 2.625 is 65.625,
     * returned as 65.
     */
    private static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
        return px;
    }


    /**
     * Returns early for a null activity or bitmap, or while a QR dialog is already showing.
     * Brightness level and auto mode are captured before the dialog raises the window brightness,
     * so the dismiss listener can restore them. alarmBean must be non-null; groupBean is used only
     * for MATCH alarms.
     */
    public static void showQrShareDialog(final Activity activity, Bitmap bitmap,
            AlarmBean2 alarmBean, AlarmGroupBean groupBean) {
        if (activity == null || bitmap == null) {
            return;
        }

        if (qrDialogShowing) {
            return;
        }
        qrDialogShowing = true;

        final int brightness = AlarmUtils.getScreenBrightness(activity);
        final boolean autoBrightness = AlarmUtils.isAutoBrightnessEnabled(activity.getContentResolver());

        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_qr_share, null);
        ImageView alarmIcon = (ImageView) view.findViewById(R.id.icon);
        ImageView alarmQr = (ImageView) view.findViewById(R.id.image_qr);
        TextView alarmTitle = (TextView) view.findViewById(R.id.alarm_title);
        TextView versionRequired = (TextView) view.findViewById(R.id.version_required);
        View close = view.findViewById(R.id.close);
        int bgColor;
        // MATCH alarms take their icon and color from the group's alarm item, else from the alarm
        // group, else from the type's theme defaults, and also show the version notice. Every
        // other type uses the theme defaults directly. The ringtone and footer values are passed
        // to ImageLoader as image URIs.
        if (alarmBean.getAlarmType().getTypeValue() == AlarmType.MATCH.getTypeValue()) {
            AlarmItem alarmItem = AlarmLoader.findAlarmItem(groupBean);
            if (alarmItem != null) {
                ImageLoader.getInstance().displayImage(alarmItem
                        .getRingtone(), alarmIcon);
                bgColor = AlarmLoader.parseColor(alarmItem.getColor());
            } else {
                AlarmGroup group = AlarmLoader.findAlarmGroup(groupBean);
                if (group != null) {
                    ImageLoader.getInstance().displayImage(group
                            .getFooter(), alarmIcon);
                    bgColor = AlarmLoader.parseColor(group.getColor());
                } else {
                    alarmIcon.setImageDrawable(alarmBean.getAlarmType().getIconByTheme());
                    bgColor = alarmBean.getAlarmType().getBgColorByTheme();
                }
            }
            versionRequired.setVisibility(View.VISIBLE);
        } else {
            alarmIcon.setImageDrawable(alarmBean.getAlarmType().getIconByTheme());
            bgColor = alarmBean.getAlarmType().getBgColorByTheme();
        }
        // The icon background is the circle drawable tinted with the chosen color, so every branch
        // above must set bgColor.
        alarmIcon.setBackgroundDrawable(AlarmUtils.tintDrawable(activity.getResources()
                .getDrawable(R.drawable.bg_circle_yellow), ColorStateList.valueOf(bgColor)));
        alarmTitle.setText(alarmBean.getLabel());
        alarmQr.setImageBitmap(bitmap);

        builder.setCustomView(view);

        final WarningDialog dialog = builder.create();
        // Clearing the dialog view's background after create leaves only the inflated card
        // visible. The window gets a fixed 461dp height and the same screen-relative width as the
        // other dialogs.
        builder.dialogView.setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int dialogPadding = dpToPx(activity, 25);
        int dialogWidth = ScreenUtils2.getScreenWidth(activity) - (dialogPadding * 2);
        int dialogHeight = dpToPx(activity, 461);
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        dialog.getWindow().setAttributes(lp);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                    }
                }, 150);
                dialog.dismiss();
            }
        });

        // Restores brightness on every dismiss path. Below API 23, auto mode is switched off if it
        // is on, the saved level is written to system settings and the window, and auto mode is
        // switched back on only if it was on when the dialog opened. From API 23 only the window
        // brightness is reset.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Build.VERSION.SDK_INT < 23 && AlarmUtils.isAutoBrightnessEnabled(activity.getContentResolver())) {
                    AlarmUtils.disableAutoBrightness(activity);
                }
                if (Build.VERSION.SDK_INT < 23) {
                    AlarmUtils.setSystemBrightness(activity.getContentResolver(), brightness);
                    AlarmUtils.setWindowBrightness(activity, brightness);
                } else {
                    AlarmUtils.setWindowBrightness(activity, brightness);
                }
                qrDialogShowing = false;
                if (Build.VERSION.SDK_INT < 23 && autoBrightness) {
                    AlarmUtils.enableAutoBrightness(activity);
                }
            }
        });

        // Raised before show(), so the QR code appears at the higher window brightness.
        AlarmUtils.setWindowBrightness(activity, 204);
        dialog.show();
        StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                "f000_clock_qr", "", "", "", "");
    }


    /**
     * Each call creates a fresh CUSTOM group that the three editor views edit. The group reaches
     * AlarmCache only through Done after validation; otherwise it is dropped. Calls made while the
     * dialog is showing are ignored.
     */
    public static void showQuickAddDialog(final Activity activity, boolean isAddAlarmEdit) {
        if (activity == null) {
            return;
        }

        if (quickAddDialogShowing) {
            return;
        }
        quickAddSaved = false;
        quickAddDialogShowing = true;

        final AlarmGroupBean group = AlarmBean2.createAlarmGroup(activity, AlarmType.CUSTOM);
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_quik_add, null);
        LinearLayout mSetContent = (LinearLayout) view.findViewById(R.id.set_content_layout);
        final RippleTextView mDoneBtn = (RippleTextView) view.findViewById(R.id.set_done);
        RippleTextView cancelBtn = (RippleTextView) view.findViewById(R.id.set_cancel);
        mDoneBtn.getEffect().setColor(Color.GRAY);
        cancelBtn.getEffect().setColor(Color.GRAY);
        final EditCustomRemarkView customRemarkView = new EditCustomRemarkView(activity);
        customRemarkView.setIsAddAlarmEdit(isAddAlarmEdit);
        customRemarkView.setContentVisibility(false);
        // All editors bind to the same group and group.alarms, so Done validates the combined
        // title, time and repeat edits.
        customRemarkView.bind(activity, group, group.alarms);
        customRemarkView.removeContentMargins();
        customRemarkView.setIconVisibility(View.GONE);
        FrameLayout mTitleLayout = (FrameLayout) mSetContent.findViewById(R.id.set_title_layout);
        mTitleLayout.addView(customRemarkView);

        EditTimeSelectorView timeSelectorView = new EditTimeSelectorView(activity);
        timeSelectorView.setContentBottomLineShow(false);
        timeSelectorView.bind(activity, group, group.alarms);
        timeSelectorView.removeContentMargins();
        FrameLayout mTimeLayout = (FrameLayout) mSetContent
                .findViewById(R.id.set_time_selector_layout);
        mTimeLayout.addView(timeSelectorView);

        final EditRepeateView repeateView = new EditRepeateView(activity);
        repeateView.setmIsShowDateRepeate(false);
        repeateView.setIsShowBottomLine(false);
        // The offset is twice 50dp in pixels, for example 2 * 150 = 300 at density 3.
        repeateView.setmIsContentOffsetValid(dpToPx(activity, 50) * 2);
        repeateView.bind(activity, group, group.alarms);
        repeateView.setTitleFunctionVisibility(View.GONE);
        repeateView.setSwitchButtonState(true);
        FrameLayout mRepeateLayout = (FrameLayout) mSetContent
                .findViewById(R.id.set_repeate_layout);
        mRepeateLayout.addView(repeateView);

        builder.setCustomView(view);

        final WarningDialog dialog = builder.create();
        builder.dialogView.setPadding(0, 0, 0, dpToPx(activity, 16));
        // The later setCanceledOnTouchOutside(true) overrides this, so outside touches do dismiss
        // the quick-add dialog.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int dialogPadding = dpToPx(activity, 25);
        int dialogWidth = ScreenUtils2.getScreenWidth(activity) - (dialogPadding * 2);
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        // Runs for Done, Cancel, back and outside touches; the close event is reported only when
        // Done did not set quickAddSaved first.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                quickAddDialogShowing = false;
                if (!quickAddSaved) {
                    StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                            "c000_clock_speed_close", "", "", "", "");
                }
            }
        });

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid group keeps the dialog open. On success the next-alarm toast is shown
                // and the group is added to the cache. quickAddSaved is set before dismiss so the
                // dismiss listener can see it.
                if (AlarmEditListStyleFragment.validateAlarmBean(activity, group, true)) {
                    NotificationStatsTracker.getInstance().showAlarmToast(group.getNextAlarm(), activity, true);
                    AlarmCache.getInstance().addGroup(group, activity);
                    StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                            "c000_clock_speed_add", "", "", "", "");
                    quickAddSaved = true;
                    dialog.dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                "c000_clock_speed_cl", "", "", "", "");
    }

    /**
     * Shows a confirm dialog for calendar sync; the showing flag allows only one such dialog until
     * it is dismissed.
     */
    public static void showCalendarSyncDialog(final Activity activity) {
        if (activity == null) {
            return;
        }

        if (calendarDialogShowing) {
            return;
        }
        quickAddSaved = false;
        calendarDialogShowing = true;

        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        builder.setContent(activity.getResources().getString(R.string.sync_calendar_message));
        builder.setOkButton(activity.getResources().getString(R.string.dialog_timer_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sync is turned on only when the host is an AlarmMainActivity; from any other
                // activity OK just dismisses. Without calendar permission, control passes to the
                // activity's refreshAlarmState. Otherwise the alarm cache is reloaded with true
                // and the ok event is reported.
                if (activity instanceof AlarmMainActivity) {
                    AppSettings.getInstance(DarlingAlarmApp.getInstance())
                            .setSyncGoogleCalendar(true);
                    ((AlarmMainActivity) activity).setProcessingVisibility(View.VISIBLE);
                    if (!PermissionManager2.getInstance()
                            .hasCalendarPermissions(activity)) {
                        ((AlarmMainActivity) activity).refreshAlarmState();
                    } else {
                        AlarmCache.getInstance().reload(DarlingAlarmApp.getInstance(), true);
                        StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                                "c000_calendar_ok", "", "", "", "");
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setCancelButton(activity.getResources().getString(R.string.dialog_delete_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                        "c000_calendar_can", "", "", "", "");
            }
        });
        builder.setTitle(activity.getResources().getString(R.string.sync_calendar_title));

        final WarningDialog dialog = builder.create();
        // Outside touches are ignored; the dismiss listener clears calendarDialogShowing whichever
        // button closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                calendarDialogShowing = false;
            }
        });

        dialog.show();
        StatisticsReporter.getInstance(activity).uploadEventWithExtra(
                "f000_calendar_show", "", "", "", "");
    }
}
