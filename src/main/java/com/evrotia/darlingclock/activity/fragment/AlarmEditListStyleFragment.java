/*
 * Hosts the alarm edit screen, which stacks row views for one AlarmGroupBean, saves or discards
 * the edits, and animates the page in and out. A caller passes the group, an edit mode and an
 * index through newInstance or updateWithAlarm. populateEditViews then picks the rows from the
 * bean class of the first alarm or the base calendar bean, and every row is bound to the same
 * group and alarm list. A string snapshot taken after the rows are built is compared with a fresh
 * one on back, which decides whether the unsaved-changes dialog appears. Saving runs the static
 * validateAlarmBean, then AlarmCache, then finishAndReturn or returnToMainPage. Each path hides
 * the click-block overlay again once it is done.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.NotificationStatsTracker;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.ThemeDialogs;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.View.CustomCircleView;
import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.View.edit.EditAutoView;
import com.evrotia.darlingclock.View.edit.EditCalendarTitleSelectorView;
import com.evrotia.darlingclock.View.edit.EditCustomRemarkView;
import com.evrotia.darlingclock.View.edit.EditDeleteView;
import com.evrotia.darlingclock.View.edit.EditFuncSwitchView;
import com.evrotia.darlingclock.View.edit.EditHealthyListView;
import com.evrotia.darlingclock.View.edit.EditNotificationSettingView;
import com.evrotia.darlingclock.View.edit.EditReminderAdvanceView;
import com.evrotia.darlingclock.View.edit.EditReminderSnoozeView;
import com.evrotia.darlingclock.View.edit.EditRepeateTitleView;
import com.evrotia.darlingclock.View.edit.EditRepeateView;
import com.evrotia.darlingclock.View.edit.EditRingTitletoneView;
import com.evrotia.darlingclock.View.edit.EditStartAPPView;
import com.evrotia.darlingclock.View.edit.EditTimeAndDateTitleView;
import com.evrotia.darlingclock.View.edit.EditTimeTitleSelectorView;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.bean.PushTaskType;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.schedule.AlarmLoader;
import com.evrotia.darlingclock.schedule.entry.AlarmGroup;
import com.evrotia.darlingclock.schedule.entry.AlarmItem;
import com.evrotia.darlingclock.model.ScreenLockConfig;
import com.evrotia.darlingclock.notification.ContinuesPushTask;
import com.evrotia.darlingclock.qrcode.QRUtil;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives event-bus messages through onMessage only between onViewCreated, which registers the
 * fragment, and onDestroyView, which unregisters it.
 */
public class AlarmEditListStyleFragment extends Fragment implements AlarmEventBus.MessageListener {

    /**
     * Set false at the start of animateEnter and true 200 ms after the entry animations are
     * scheduled, so a caller reading it can tell whether the page has finished appearing.
     */
    public boolean contentReady = false;
    private View emptyPlaceholder = null;
    /**
     * Set true while saveAndExit is deciding between the dialog and leaving, and set false on each
     * of its exit paths.
     */
    private boolean isSaving = false;
    private boolean isDirty = false;
    /**
     * Holds the last dialog built by showUnsavedDialog, so saveAndExit can return early while that
     * dialog is still on screen.
     */
    private Dialog unsavedChangesDialog = null;


    public AlarmType alarmType = null;
    public List<Alarm> alarms = null;
    private AlarmGroupBean alarmBean = null;
    /**
     * Numeric id from AlarmUtils.getBeanTypeId for the bean class name of alarmType, recomputed
     * whenever a new alarm is bound.
     */
    public int beanClassIndex = -1;
    /**
     * Selects the save path and which rows are shown. Values 11 to 16 are tested in this class,
     * and -1 means no mode has been set yet.
     */
    public int editMode = -1;
    /**
     * Index into alarms used by the function rows and by checkHasSelection. Code that reads it
     * checks alarms.size() > alarmIndex first, but checkHasSelection does not.
     */
    private int alarmIndex = -1;
    private boolean enterEnabled = true;
    /**
     * Full-screen overlay that swallows touches while it is VISIBLE. setClickBlocked toggles it
     * around each delayed save or exit step.
     */
    private View clickBlockView = null;

    /**
     * Concatenated toString of the group's beans as built, compared in saveAndExit with a new
     * snapshot to detect edits.
     */
    public String initialSnapshot = "";
    /**
     * Deep copy taken when the alarm is bound. In mode 11 the cancel button restores the edited
     * list from it, and it stays null if copying throws.
     */
    public AlarmGroupBean originalBean = null;
    private String bellName = null;
    private List<String> pendingNames = new ArrayList<>();

    private View rootView = null;
    private LayoutInflater layoutInflater = null;

    private CustomCircleView titleBarBackground = null;
    private ImageView titleBarIcon = null;
    private CustomCircleView titleBarCircleBackground = null;
    private NestedScrollView scrollContent = null;
    private LinearLayout editContentLayout = null;
    private View confirmButton = null;
    private View backButton = null;
    private TextView titleView = null;
    private View titleBarTitleLayout = null;
    private ImageView confirmIcon = null;

    private RippleRelativeLayout confirmLayout = null;


    private View bottomButtonLayout = null;
    private View shareProcessLayout = null;
    private View shadowView = null;
    private View qrButton = null;


    /**
     * Entry-point tag from AlarmListFragment. When it equals MODE_TAG_FOURTH, the confirm handler
     * sends an extra push statistics event.
     */
    private String sourceTag = AlarmListFragment.MODE_TAG_SECOND;
    private boolean isDarkTheme = false;
    /**
     * The static option lists are built once, when the class is first initialised, from the
     * application's resources. DarlingAlarmApp.getInstance() must therefore already exist, and the
     * text does not follow a later change of locale.
     */
    static public final List<String> snoozeIntervalOptions = Arrays.asList(
            "5 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_mins),
            "10 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_mins),
            "15 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_mins)
    );
    /**
     * Not final, unlike its neighbours. The first two entries are literal counts padded with
     * spaces, and the third is a localised string.
     */
    static public List<String> snoozeTimesOptions = Arrays.asList("3  ", "5  ", DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_snooze_times_continues));
    /**
     * Eight lead-time labels, ordered from 0 minutes up to 5 days before. Each is built as number
     * + unit + "before", for example "15 " + mins + " " + before.
     */
    static public final List<String> advanceReminderOptions = Arrays.asList(new String[]{
            "0 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_min) + " " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_before),
            "15 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_mins) + " " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_before),
            "30 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_mins) + " " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_before),
            "1 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_hour) + " " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_before),
            "3 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_hours) + " " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_before),
            "1 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_day) + " " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_before),
            "3 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_days) + " " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_before),
            "5 " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_days) + " " + DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_lang_before)});

    static public String[] weekDayNames = new String[]{"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};
    static public final List<String> reminderTypeOptions = Arrays.asList(new String[]{DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_reminder_full_screen),
            DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_reminder_notification)});

    static public final List<String> ringtoneLengthOptions = Arrays.asList(
            DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_ringtone_length_onece),
            DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_ringtone_length_1),
            DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_ringtone_length_3),
            DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.edit_ringtone_length_5)
    );
    /**
     * Nine entries: the seven weekday abbreviations from weekDayNames, followed by two
     * whole-period repeat choices.
     */
    static public String[] repeatOptionNames = new String[]{"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su",
            "Every Month", "Every Year"};


    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RelativeLayout appBarBackgroundLayout;
    /**
     * Id taken from the event bus just before registering, and returned from getMessageHandlerId
     * so the bus can address this listener.
     */
    private long messageHandlerId;

    /**
     * Stores its arguments straight into fields rather than a Bundle. alarmBean must be non-null
     * because getAlarms is called on it right away.
     */
    public static AlarmEditListStyleFragment newInstance(AlarmType type, AlarmGroupBean alarmBean, int index, int editType, String tag) {
        AlarmEditListStyleFragment fragment = new AlarmEditListStyleFragment();
        fragment.alarmType = type;
        fragment.alarms = alarmBean.getAlarms();
        fragment.editMode = editType;
        fragment.alarmIndex = index;
        fragment.alarmBean = alarmBean;
        fragment.sourceTag = tag;
        fragment.beanClassIndex = AlarmUtils.getBeanTypeId(type.getBeanClassName());
        try {
            // If copying throws, originalBean stays null, and a mode 11 discard has nothing to
            // restore from.
            fragment.originalBean = alarmBean.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so a recreated view does not leave a
        // second registration behind.
        AlarmEventBus.getInstance().unregister(this);
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every onCreateView, even when the cached rootView is returned unchanged.
        isDarkTheme = AppSettings.getInstance(
                DarlingAlarmApp.getInstance().getApplicationContext()).isThemeDark();

        LogUtils2.log("AlarmEditListStyleFragment", "\u521b\u5efaAlarmEditList");
        // The view tree is inflated and wired only once per fragment instance. Later calls return
        // the same rootView, and updateWithAlarm refreshes its content instead.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_list_style_content, null);
            appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
            titleBarIcon = (ImageView) rootView.findViewById(R.id.title_bar_icon);
            titleBarCircleBackground = (CustomCircleView) rootView.findViewById(R.id.title_bar_circle_background);
            titleBarTitleLayout = (RelativeLayout) rootView.findViewById(R.id.title_bar_title);
            titleBarBackground = (CustomCircleView) rootView.findViewById(R.id.title_bar_background);
            collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsion_toolbar_layout);
            scrollContent = (NestedScrollView) rootView.findViewById(R.id.edit_list_style_scroll_content);
            editContentLayout = (LinearLayout) rootView.findViewById(R.id.edit_list_style_content);
            titleView = (TextView) rootView.findViewById(R.id.edit_fragment_title);
            shadowView = rootView.findViewById(R.id.edit_shadow);
            qrButton = rootView.findViewById(R.id.edit_qr_button);
            // The tinted send drawable built below is not attached to any view in this method.
            qrButton.setOnClickListener(qrClickListener);
            Drawable sendDrawable = getResources().getDrawable(R.drawable.ic_feedback_send_lite);
            ColorStateList sendColorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorAccent));
            sendDrawable = AlarmUtils.tintDrawable(sendDrawable, sendColorStateList);

            confirmIcon = (ImageView) rootView.findViewById(R.id.edit_alarm_comfirm_icon);
            Drawable drawable = getResources().getDrawable(R.drawable.edit_confirm_icon);
            // Fixed opaque grey applied as a tint to the confirm icon, and the ripple colour is
            // set to grey to match.
            int lightColor = 0xFF797979;
            ColorStateList tintList = ColorStateList.valueOf(lightColor);
            drawable = AlarmUtils.tintDrawable(drawable, tintList);
            confirmIcon.setImageDrawable(drawable);
            bottomButtonLayout = rootView.findViewById(R.id.edit_bottom_button_layout);
            confirmLayout = (RippleRelativeLayout) rootView.findViewById(R.id.edit_comfirm_layout);
            confirmLayout.getmEffect().setColor(Color.GRAY);
            confirmButton = rootView.findViewById(R.id.edit_comfirm_layout);
            confirmButton.setOnClickListener(confirmClickListener);
            appBarBackgroundLayout = (RelativeLayout) rootView.findViewById(R.id.real_app_bar_backgroud_layout);
            backButton = rootView.findViewById(R.id.button_goback);
            backButton.setOnClickListener(backClickListener);
            layoutInflater = inflater;
            // A fragment created without alarms skips building rows and keeps an empty snapshot
            // until updateWithAlarm supplies data.
            if (alarms != null) {
                updateTitleBar();
                populateEditViews();
                // Taken after populateEditViews, so any change the row views make to the bean
                // while binding counts as the starting state.
                initialSnapshot = buildSnapshot(alarmBean);
            }
            clickBlockView = rootView.findViewById(R.id.click_block_view);
            // Returning true consumes every touch, so rows under the visible overlay get no taps
            // during delayed save or exit steps.
            clickBlockView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            shareProcessLayout = rootView.findViewById(R.id.edit_share_process_layout);
            shareProcessLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // Runs last because it needs appBarLayout, collapsingToolbar, bottomButtonLayout and
            // the other views found above.
            adjustLayoutPadding();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView != null) {
            // Any exception from the entry animation is caught and ignored, so theming and event
            // registration below still run.
            try {
                animateEnter();
            } catch (Exception e) {

            }
            applyTheme();

            // The handler id is fetched before register, so getMessageHandlerId already returns it
            // when the bus adds this listener.
            messageHandlerId = AlarmEventBus.getInstance().getHandlerId();
            AlarmEventBus.getInstance().register(this);
        }
    }

    /**
     * Extends the app bar and title area by the status bar height, and moves scrollable content
     * and bottom buttons above the navigation bar.
     */
    private void adjustLayoutPadding() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        int bottomHeight = ScreenUtils.getNavigationBarHeight(getActivity());
        int resId = R.dimen.edit_app_bar_full_height;
        int appBarHeight = getResources().getDimensionPixelSize(resId);
        resId = R.dimen.alarm_title_bar_height;
        int barHeight = getResources().getDimensionPixelSize(resId);
        // For example, a 200 px app bar and a 24 px status bar give 224 px, and the collapsed
        // minimum becomes the title bar height plus the same 24 px.
        appBarLayout.getLayoutParams().height = appBarHeight + statusBarHeight;
        collapsingToolbar.setMinimumHeight(barHeight + statusBarHeight);
        appBarBackgroundLayout.getLayoutParams().height = appBarHeight + statusBarHeight;
        // Bottom padding equal to the navigation bar height lets the last row scroll clear of that
        // bar.
        scrollContent.setPadding(0, 0, 0, bottomHeight);

        titleBarTitleLayout.setPadding(0, statusBarHeight, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomButtonLayout.getLayoutParams();
        // Edits the existing LayoutParams in place, so no new params object is created for this
        // margin.
        layoutParams.setMargins(0, 0, 0, bottomHeight);
    }

    /**
     * Rebinds the already-inflated view to a new group and reruns the same setup as newInstance
     * plus onCreateView. It returns false both when there is no view or activity and after a
     * successful rebind.
     */
    public boolean updateWithAlarm(AlarmType type, final AlarmGroupBean alarmBean, int index, int editType, String tag) {
        if (rootView == null || getActivity() == null) {
            return false;
        }
        alarmType = type;
        alarms = alarmBean.getAlarms();
        editMode = editType;
        alarmIndex = index;
        this.alarmBean = alarmBean;
        sourceTag = tag;
        beanClassIndex = AlarmUtils.getBeanTypeId(type.getBeanClassName());
        try {
            originalBean = alarmBean.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Because && binds tighter than ||, isAdded() is only checked when alarms is null and the
        // group has a base calendar bean. A non-null alarms list rebuilds the rows regardless.
        if (alarms != null || alarmBean.hasBaseCalendarBean() && isAdded()) {
            updateTitleBar();
            populateEditViews();
            initialSnapshot = buildSnapshot(this.alarmBean);
        }
        // Clears any overlay left by a previous save or exit, so the rebound page accepts taps at
        // once.
        setClickBlocked(false);

        applyTheme();
        return false;
    }

    /**
     * Sets the header icon, colours and title for the bound group, and hides the bottom, share and
     * shadow views. Sets appBarLayout to expanded on every call.
     */
    private void updateTitleBar() {
        if (rootView == null || getActivity() == null){
            return;
        }
        appBarLayout.setExpanded(true);
        // This local shadows the field of the same name. The icon and colour choice uses the type
        // of the first alarm or calendar bean, while the QR-button check further down uses
        // this.alarmType.
        AlarmType alarmType = null;
        if (alarms != null && alarms.size() > 0) {
            alarmType = alarms.get(0).alarmBean.getAlarmType();
        } else if (alarmBean.hasBaseCalendarBean()) {
            alarmType = alarmBean.getBaseCalendarBean().getAlarmType();
        }

        // Types other than MATCH take icon and colours from the theme. MATCH looks up a catalogue
        // item, or failing that a group, for an image URL and colour.
        if (alarmType != null && alarmType.getTypeValue() != AlarmType.MATCH.getTypeValue()) {
            titleBarIcon.setImageDrawable(alarmType.getIconByTheme());
            titleBarCircleBackground.setBackColor(alarmType.getBgColorByTheme());
            // The mask leaves the RGB bits and ANDs the alpha byte with 0x9A. An opaque 0xFFrrggbb
            // becomes 0x9Arrggbb, which is about 60 percent opacity, for the larger background
            // circle.
            titleBarBackground.setBackColor(alarmType.getBgColorByTheme() & 0x9affffff);

        } else if (alarmType != null) {
            int startColor = Color.TRANSPARENT;
            String alertUrl = "";

            // The item lookup takes precedence. The group's footer and colour are used only when
            // no item matches the bean.
            AlarmItem item = AlarmLoader.findAlarmItem(alarmBean);
            if (item != null) {
                alertUrl = item.getRingtone();
                startColor = AlarmLoader.parseColor(item.getColor());
            } else {
                AlarmGroup group = AlarmLoader.findAlarmGroup(alarmBean);
                if (group != null) {
                    alertUrl = group.getFooter();
                    startColor = AlarmLoader.parseColor(group.getColor());
                }
            }

            // The icon and colours change only when both a URL and a non-zero colour were found.
            // Otherwise the header keeps whatever it showed before.
            if (!alertUrl.equals("") && startColor != 0) {
                int bgColor = startColor;

                ImageLoader.getInstance().displayImage(alertUrl, titleBarIcon);
                titleBarCircleBackground.setBackColor(bgColor);
                titleBarBackground.setBackColor(bgColor & 0x9affffff);
            }
        }
        // Both backgrounds start fully transparent, and animateEnter later fades
        // appBarBackgroundLayout back in.
        titleBarBackground.setAlpha(0);
        appBarBackgroundLayout.setAlpha(0);
        // Groups with a base calendar bean get a title that depends on isCalendarType. Groups
        // without one get the edit title and a visible confirm button.
        if (alarmBean.hasBaseCalendarBean()) {
            if (!alarmBean.getBaseCalendarBean().isCalendarType()) {
                titleView.setText(getResources().getString(R.string.edit_fragment_title));
            } else {
                titleView.setText(getResources().getString(R.string.btn_edit));
            }
        } else {
            titleView.setText(getResources().getString(R.string.btn_edit));
            confirmButton.setVisibility(View.VISIBLE);
        }


        bottomButtonLayout.setVisibility(View.GONE);
        if (shareProcessLayout != null) {
            shareProcessLayout.setVisibility(View.GONE);
        }
        shadowView.setVisibility(View.GONE);
        // FUNC_SWITH and OPEN_APP pages hide the QR button, but no branch here shows it again for
        // other types.
        if (this.alarmType.getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue() ||
                this.alarmType.getTypeValue() == AlarmType.OPEN_APP.getTypeValue()) {
            qrButton.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses the base bean from the first alarm, or else from the group's calendar bean, and
     * rebuilds the whole row list. It does nothing when neither exists or no view has been
     * inflated yet.
     */
    private void populateEditViews() {
        AlarmBean2 baseBean = null;
        if (alarms != null && alarms.size() > 0) {
            baseBean = alarms.get(0).alarmBean;
        } else if (alarmBean.hasBaseCalendarBean()) {
            baseBean = alarmBean.getBaseCalendarBean();
        }


        if (baseBean == null || rootView == null) {
            return;
        }

        try {
            editContentLayout.removeAllViews();

            // Dispatches on the bean class name of the base bean's type: AlarmBean,
            // AheadAlarmBean, TimeAlarm and CalendarAlarm each get their own set of rows. Any
            // other class gets no rows apart from a possible delete row.
            if (baseBean.getAlarmType().getBeanClassName().equals(AlarmBean.class.getName())) {
                addStandardEditViews();
            } else if (baseBean.getAlarmType().getBeanClassName().equals(AheadAlarmBean.class.getName())) {
                addFunctionEditViews();
            } else if (baseBean.getAlarmType().getBeanClassName().equals(TimeAlarm.class.getName())) {
                addHealthyListEditViews();
            } else if (baseBean.getAlarmType().getBeanClassName().equals(CalendarAlarm.class.getName())) {
                addHealthEditViews();
            }
            // The delete row appears only in modes 13 and 14, and not for a CalendarAlarm whose
            // isCalendarType is false. For example, mode 13 with such a CalendarAlarm gives no
            // delete row.
            boolean showDeleteView = editMode == 13 || editMode == 14;
            if (!showDeleteView || baseBean.getAlarmType().getBeanClassName().equals(CalendarAlarm.class.getName()) && !((CalendarAlarm) baseBean).isCalendarType()) {
                showDeleteView = false;
            } else {
                showDeleteView = true;
            }
            if (showDeleteView) {
                EditDeleteView deleteView = new EditDeleteView(getContext());
                deleteView.bind(getActivity(), alarmBean, this.alarms);
                deleteView.setBelongFragment(this);
                editContentLayout.addView(deleteView);
            }
            // Every row and the scroll view start invisible so animateEnter can fade them in. Any
            // exception while building is caught, keeping the rows added so far.
            for (int i = 0; i < editContentLayout.getChildCount(); i++) {
                editContentLayout.getChildAt(i).setAlpha(0);
            }
            scrollContent.setAlpha(0);
        } catch (Exception e) {
        }
    }


    /**
     * Rows are laid out in the order addView is called. Mode 11 gets only the time and repeat
     * rows; every other mode also gets remark, ringtone, snooze and notification rows.
     */
    private void addStandardEditViews() {
        if (11 != editMode) {
            EditCustomRemarkView remarkView = new EditCustomRemarkView(getContext());
            remarkView.bind(getActivity(), alarmBean, alarms);
            editContentLayout.addView(remarkView);

        }

        EditTimeTitleSelectorView timeView = new EditTimeTitleSelectorView(getContext());
        timeView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(timeView);

        EditRepeateView repeateView = new EditRepeateView(getContext());
        repeateView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(repeateView);
        if (11 != editMode) {
            EditRingTitletoneView ringtoneView = new EditRingTitletoneView(getContext());
            ringtoneView.bind(getActivity(), alarmBean, alarms);
            editContentLayout.addView(ringtoneView);
            // The snooze row needs at least one alarm, and it shows the snooze-count choice only
            // when the first alarm is of type WAKEUP.
            if (alarms != null && alarms.size() > 0) {
                EditReminderSnoozeView snoozeView = new EditReminderSnoozeView(getContext());
                snoozeView.bind(getActivity(), alarmBean, alarms);
                editContentLayout.addView(snoozeView);
                if (alarms.get(0).alarmBean.getAlarmType().getTypeValue() == AlarmType.WAKEUP.getTypeValue()) {
                    snoozeView.setmIsShowSnoozeTimes(true);
                }
            }

            EditNotificationSettingView notificatioinView = new EditNotificationSettingView(getContext());
            notificatioinView.bind(getActivity(), alarmBean, alarms);
            editContentLayout.addView(notificatioinView);
        }
    }

    /**
     * Builds rows for AheadAlarmBean groups. Each block below tests a different type: MATCH,
     * OPEN_APP and FUNC_SWITH on this.alarmType, and CUSTOM and CHRISTMAS_HOLLIDAY on an alarm
     * from the list.
     */
    private void addFunctionEditViews() {

        if (11 != editMode) {
            EditCustomRemarkView remarkView = new EditCustomRemarkView(getContext());
            // Reads alarmBean.alarms.get(0) directly, so this line assumes the group holds at
            // least one alarm. MATCH groups get a remark row with setEnalble(false).
            if (alarmBean.alarms.get(0).alarmBean.getAlarmType().getTypeValue() == AlarmType.MATCH.getTypeValue()) {
                remarkView.setEnalble(false);
            }
            remarkView.bind(getActivity(), alarmBean, alarms);
            editContentLayout.addView(remarkView);
        }

        if (this.alarmType.getTypeValue() == AlarmType.OPEN_APP.getTypeValue()) {
            EditStartAPPView appView = new EditStartAPPView(getContext());
            appView.bind(getActivity(), alarmBean, alarms);
            editContentLayout.addView(appView);
        }

        if (this.alarmType.getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue()) {
            EditFuncSwitchView switchView = new EditFuncSwitchView(getContext());
            switchView.bind(getActivity(), alarmBean, alarms);
            editContentLayout.addView(switchView);

            EditAutoView autoView = new EditAutoView(getContext());
            autoView.bind(getActivity(), alarmBean, alarms);
            editContentLayout.addView(autoView);
        }

        // CUSTOM shows the time row above the calendar row. Other types show calendar first, then
        // time, and leave the calendar row out for CHRISTMAS_HOLLIDAY at alarmIndex.
        if (alarms != null && alarms.size() > 0) {
            if (alarms.get(0).alarmBean.getAlarmType().getTypeValue() == AlarmType.CUSTOM.getTypeValue()) {
                EditTimeTitleSelectorView timeView = new EditTimeTitleSelectorView(getContext());
                timeView.bind(getActivity(), alarmBean, alarms);
                editContentLayout.addView(timeView);

                EditCalendarTitleSelectorView calendarView = new EditCalendarTitleSelectorView(getContext());
                calendarView.bind(getActivity(), alarmBean, alarms);
                editContentLayout.addView(calendarView);
            } else {

                if (alarms != null && alarms.size() > alarmIndex && alarms.get(alarmIndex).alarmBean.getAlarmType().getTypeValue() != AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue()) {

                    EditCalendarTitleSelectorView calendarView = new EditCalendarTitleSelectorView(getContext());
                    calendarView.bind(getActivity(), alarmBean, alarms);
                    editContentLayout.addView(calendarView);
                }

                EditTimeTitleSelectorView timeView = new EditTimeTitleSelectorView(getContext());
                timeView.bind(getActivity(), alarmBean, alarms);
                editContentLayout.addView(timeView);
            }
        }
        // The remaining rows appear only outside mode 11. Each type test reads the alarm at
        // alarmIndex after checking that index against the list size.
        if (11 != editMode) {
            if (alarms != null && alarms.size() > alarmIndex &&
                    (alarms.get(alarmIndex).alarmBean.getAlarmType().getTypeValue() == AlarmType.CUSTOM.getTypeValue() || this.alarmType.getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue() ||
                            this.alarmType.getTypeValue() == AlarmType.OPEN_APP.getTypeValue())) {
                EditRepeateView repeateView = new EditRepeateView(getContext());
                repeateView.bind(getActivity(), alarmBean, alarms);
                repeateView.setmIsShowDateRepeate(true);
                editContentLayout.addView(repeateView);
            }


            if (alarms != null && alarms.size() > alarmIndex && alarms.get(alarmIndex).alarmBean.getAlarmType().getTypeValue() != AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue()) {

                EditRingTitletoneView ringtoneView = new EditRingTitletoneView(getContext());
                ringtoneView.bind(getActivity(), alarmBean, alarms);
                editContentLayout.addView(ringtoneView);
            }


            // Advance-reminder and snooze rows are left out for FUNC_SWITH and OPEN_APP, and
            // included for every other type.
            if (this.alarmType.getTypeValue() != AlarmType.FUNC_SWITH.getTypeValue() &&
                    this.alarmType.getTypeValue() != AlarmType.OPEN_APP.getTypeValue()) {
                EditReminderAdvanceView advanceView = new EditReminderAdvanceView(getContext());
                advanceView.bind(getActivity(), alarmBean, alarms);
                editContentLayout.addView(advanceView);

                EditReminderSnoozeView snoozeView = new EditReminderSnoozeView(getContext());
                snoozeView.bind(getActivity(), alarmBean, alarms);
                editContentLayout.addView(snoozeView);
            }

            if (alarms != null && alarms.size() > alarmIndex && alarms.get(alarmIndex).alarmBean.getAlarmType().getTypeValue() != AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue()) {
                EditNotificationSettingView notificatioinView = new EditNotificationSettingView(getContext());
                notificatioinView.bind(getActivity(), alarmBean, alarms);
                editContentLayout.addView(notificatioinView);
            }
        }


    }

    /**
     * Builds the rows for CalendarAlarm groups. All four rows get the same enable flag, set before
     * bind.
     */
    private void addHealthEditViews() {

        boolean isAutoAdded = alarmBean.getBaseCalendarBean().isCalendarType();
        // Modes 12 and 15 force the flag on. For example, a bean whose isCalendarType is false
        // still gets enabled rows in mode 12.
        if (editMode == 12 || editMode == 15) {
            isAutoAdded = true;
        }
        EditCustomRemarkView remarkView = new EditCustomRemarkView(getContext());

        remarkView.setEnalble(isAutoAdded);
        remarkView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(remarkView);

        EditTimeAndDateTitleView dateView = new EditTimeAndDateTitleView(getContext());

        dateView.setEnalble(isAutoAdded);
        dateView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(dateView);

        EditRepeateTitleView repeateView = new EditRepeateTitleView(getContext());

        repeateView.setEnalble(isAutoAdded);
        repeateView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(repeateView);


        EditHealthyListView healthyListView = new EditHealthyListView(getContext());
        healthyListView.setEnalble(isAutoAdded);
        healthyListView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(healthyListView);

    }

    /**
     * Fixed row set for TimeAlarm groups, with no dependence on edit mode or alarm type.
     */
    private void addHealthyListEditViews() {
        EditCustomRemarkView remarkView = new EditCustomRemarkView(getContext());
        remarkView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(remarkView);

        EditHealthyListView healthyListView = new EditHealthyListView(getContext());
        healthyListView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(healthyListView);

        EditRepeateView repeateView = new EditRepeateView(getContext());
        repeateView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(repeateView);

        EditRingTitletoneView ringtoneView = new EditRingTitletoneView(getContext());
        ringtoneView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(ringtoneView);

        EditReminderSnoozeView snoozeView = new EditReminderSnoozeView(getContext());
        snoozeView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(snoozeView);

        EditNotificationSettingView notificatioinView = new EditNotificationSettingView(getContext());
        notificatioinView.bind(getActivity(), alarmBean, alarms);
        editContentLayout.addView(notificatioinView);

    }

    /**
     * Returns "" for a null group, otherwise each bean's toString joined in list order. Two
     * snapshots match only if every bean's text and the order are unchanged.
     */
    String buildSnapshot(AlarmGroupBean alarmBean) {
        String result = "";
        if (alarmBean != null) {
            for (AlarmBean2 alarm : alarmBean.getAlarmBeans()) {
                result += alarm.toString();
            }
        }
        return result;
    }


    /**
     * Back path: it waits 150 ms, then either shows the unsaved-changes dialog or leaves right
     * away by the mode's exit route. checkIsOrignal false skips the dialog even when the snapshot
     * differs.
     */
    public void saveAndExit(final boolean checkIsOrignal) {
        // sClickLocked is static, so a tap on any instance locks all of them. The task-thread
        // runnable unlocks it 520 ms later, which debounces repeated back presses.
        if (sClickLocked) {
            return;
        } else {
            sClickLocked = true;
            DarlingAlarmApp.getInstance().postToTaskThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    sClickLocked = false;
                }
            }, 520);
        }

        // Returns while the dialog is on screen, so a second back press does not stack another
        // dialog.
        if (unsavedChangesDialog != null && unsavedChangesDialog.isShowing()) {
            return;
        }
        isSaving = true;
        setClickBlocked(true);
        // The 150 ms delay happens with the overlay already visible, so no row can change the bean
        // between the tap and the snapshot comparison.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlarmPlayer.getInstance(getContext()).stop(); // 退出时，停止所有播放
                final String currentSnapshot = buildSnapshot(alarmBean);
                // The dialog appears only when a starting snapshot exists, the current one differs
                // and the caller asked for the check.
                if (initialSnapshot != null && !currentSnapshot.equals(initialSnapshot) && checkIsOrignal) {
                    showUnsavedDialog(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The OK button runs the same confirm handler as the tick button;
                            // passing null is fine because that handler never reads its view.
                            confirmClickListener.onClick(null);
                            dialogInterface.dismiss();
                            isSaving = false;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // In mode 11 the list is cleared and refilled from originalBean's
                            // alarms, so the same list object that rows and callers hold goes back
                            // to its state when the alarm was bound.
                            if (11 == editMode) {
                                ((AlarmGroupBean) alarmBean).getAlarms().clear();
                                ((AlarmGroupBean) alarmBean).getAlarms().addAll(((AlarmGroupBean) originalBean).getAlarms());
                                returnToMainPage();
                            } else if (12 != editMode && 15 != editMode) {
                                if (14 == editMode || 16 == editMode) {

                                    finishAndReturn();
                                } else {
                                    finishAndReturn();
                                }
                            } else {
                                if (12 == editMode) {
                                    finishAndReturn();
                                } else {
                                    finishAndReturn();
                                }
                            }
                            dialogInterface.dismiss();
                            isSaving = false;
                            setClickBlocked(false);
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            setClickBlocked(false);
                        }
                    });
                } else {
                    // With no pending changes, mode 11 goes back through returnToMainPage, and
                    // every other mode through finishAndReturn.
                    isSaving = false;
                    if (11 == editMode) {
                        returnToMainPage();
                    } else if (12 == editMode || 15 == editMode) {
                        if (12 == editMode) {
                            finishAndReturn();
                        } else {
                            finishAndReturn();
                        }
                    } else {
                        finishAndReturn();
                    }
                }
            }
        }, 150);
    }


    /**
     * Save path: it blocks clicks, waits 150 ms, then checks the bean and the selection before
     * storing anything. If either check fails, the overlay is lifted and the page stays open.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlarmUtils.hideKeyboard(getContext(), rootView.getWindowToken());
            AlarmPlayer.getInstance(getContext()).stop(); // 选择时，停止所有播放

            setClickBlocked(true);
            // The time-until-ring toast is shown before validation, so it also shows for attempts
            // that fail validation.
            NotificationStatsTracker.getInstance().showAlarmToast(alarmBean.getNextAlarm(), getContext(), true);
            // The 150 ms delay runs after the keyboard is hidden and playback is stopped, so the
            // checks and storage happen after both.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Calls validateAlarmBean with showToast false, so a one-off AheadAlarmBean
                    // set in the past is rejected with a toast rather than moved to the next day.
                    if (!validateAlarmBean(getContext(), alarmBean, false)) {
                        setClickBlocked(false);
                    } else if (!checkHasSelection()) {
                        setClickBlocked(false);
                    } else if (editMode == 11) {
                        returnToMainPage();
                        String tAlarmName = alarmBean.getAlarmName();
                        int tAlarmType = alarmBean.getAlarmType().getTypeValue();
                        StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("alr_click_add", tAlarmName, "1", "", String.valueOf(tAlarmType));
                        StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("alr_click_save", tAlarmName, "1", "", String.valueOf(tAlarmType));

                    } else {
                        // Modes 13, 14 and 16 write back to an existing group. Modes 12 and 15 add
                        // it as a new group with every alarm enabled. Mode 11 stores nothing here
                        // and only navigates back.
                        if (editMode == 13 || editMode == 14 || editMode == 16) {
                            // Writes the fragment's list back into the group before updating, so
                            // the cache stores the list the rows edited.
                            alarmBean.setAlarms(alarms);
                            AlarmCache.getInstance().updateGroup(alarmBean, getContext(), true);
                        } else if (editMode == 12 || editMode == 15) {
                            // New groups are added with every alarm enabled, whatever state the
                            // rows left them in.
                            for (Alarm alarm : alarmBean.alarms) {
                                alarm.alarmBean.setEnable(true);
                            }
                            AlarmCache.getInstance().addGroup(alarmBean, getContext());
                        }

                        String tAlarmName = alarmBean.getAlarmName();
                        int tAlarmType = alarmBean.getAlarmType().getTypeValue();
                        StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("alr_click_add", tAlarmName, "2", "", String.valueOf(tAlarmType));
                        StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("alr_click_save", tAlarmName, "2", "", String.valueOf(tAlarmType));
                        // The extra push event reports the primary A/B config key, the push task
                        // index plus one, and the push type derived from the alarm type.
                        if (sourceTag.equals(AlarmListFragment.MODE_TAG_FOURTH)) {
                            ScreenLockConfig screenLockConfig = ABTestManager.getInstance().getPrimaryConfig();
                            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadEventWithExtra(
                                    "t000_push_clock_add",
                                    "",
                                    screenLockConfig.getSelectedKey(),
                                    String.valueOf(ContinuesPushTask.currentIndex + 1),
                                    String.valueOf(PushTaskType.getPushTypeByAlarmType(tAlarmType)));
                        }
                        // The bell event is sent only when bellName has been set. It stays null
                        // unless it is assigned after construction.
                        if (bellName != null) {
                            StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("alr_click_set_bell", bellName, "2", "", "");

                        }
                        if (editMode == 12 || editMode == 13) {
                            finishAndReturn();
                        } else {

                            finishAndReturn();
                        }
                    }
                }
            }, 150);

        }
    };

    /**
     * The back arrow always asks saveAndExit to compare snapshots first.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveAndExit(true);
        }
    };


    /**
     * Static debounce flag shared by every instance of this fragment and cleared on the task
     * thread by saveAndExit.
     */
    static private boolean sClickLocked = false;


    /**
     * Does nothing when detached. Otherwise it unlocks the drawer, starts the exit animation, then
     * posts the main-page switch and lifts the overlay.
     */
    private void finishAndReturn() {


        if (getActivity() != null) {

            ((AlarmMainActivity) getActivity()).unlockDrawer();
            animateExit();
            // Posting with no delay lets animateExit start before openMainPage runs. The activity
            // is looked up again because the fragment may have been detached by then.
            DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {

                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof AlarmMainActivity) {
                        ((AlarmMainActivity) activity).openMainPage(null);
                    }
                    setClickBlocked(false);
                }
            }, 0);

        }

    }





    /**
     * Themes the back icon and title colour from the current ThemeStyle2, and leaves them
     * unchanged when no style bundle is loaded.
     */
    private void applyTheme() {
        ThemeStyle2 style = ThemeManager.getInstance().getResourceBundle();
        if (style != null) {
            int textColor = style.getStyle().colorClockView.alarmAddTitleColor;
            Drawable buttonDrawable = ThemeDrawableLoader.getInstance()
                    .loadDrawable(ThemeManager.getInstance().currentTheme, style.getStyle().colorClockView.alarmAddToolBarBackPic);
            ((ImageView) backButton).setImageDrawable(buttonDrawable);
            // 16 dp on each side around the themed back icon, converted to pixels for the current
            // screen density.
            int backPadding = DrawUtils.dip2px(16);
            backButton.setPadding(backPadding, backPadding, backPadding, backPadding);
            titleView.setTextColor(textColor);
        }
    }

    /**
     * Guard that stops a second exit animation from overlapping the first. It is reset by a
     * task-thread post with no delay.
     */
    private boolean canAnimateExit = true;

    /**
     * Fades and scales the header out, then slides rows out from last to first. Once the first
     * row's animation starts, rootView is hidden.
     */
    public void animateExit() {
        try {
            AlarmUtils.hideKeyboard(getContext(), rootView.getWindowToken());
        } catch (Exception e) {
        }
        if (canAnimateExit) {
            canAnimateExit = false;
            if (titleBarBackground != null) {
                titleBarBackground.animateOut();
                AnimationUtils2.animateScaleOut(titleBarIcon, 1, 0);
                AnimationUtils2.animateAlpha(titleBarCircleBackground, 1, 0, 0);
                AnimationUtils2.animateAlpha(titleBarTitleLayout, 1, 0, 0);
                AnimationUtils2.animateAlphaWithDuration(rootView, 1, 0, 0, 0);

                // The bottom buttons and shadow fade out only for groups without a calendar bean
                // or whose calendar bean isCalendarType. animateEnter uses the same condition for
                // the shadow.
                if (alarmBean == null || !alarmBean.hasBaseCalendarBean() || alarmBean.getBaseCalendarBean().isCalendarType()) {

                    AnimationUtils2.animateAlpha(bottomButtonLayout, 1, 0, 0);
                    AnimationUtils2.animateAlpha(shadowView, 1, 0, 0);
                }

                AnimationUtils2.animateAlphaWithDuration(scrollContent, 1, 0, 300, 0);
                // Posting runnables from the last index down means index 0 runs last. Its nested
                // post then sets rootView to GONE after every row animation has started.
                for (int i = editContentLayout.getChildCount() - 1; i >= 0; i--) {
                    final View child = editContentLayout.getChildAt(i);
                    final int tIndex = i;
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationUtils2.animateTranslateAlpha(child, 0, 150, 1, 0, 100, 100);
                            if (tIndex == 0) {
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootView.setVisibility(View.GONE);
                                    }
                                }, 0);
                            }
                        }
                    }, 0);
                }

                AnimationUtils2.animateAlpha(appBarBackgroundLayout, 1, 0, 0);
                // The flag is cleared on the task thread with no delay, so a later exit can
                // animate again.
                DarlingAlarmApp.postToTaskThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canAnimateExit = true;
                    }
                }, 0);
            }
        }
    }


    /**
     * Resets the header, title and content to hidden or scaled to zero, then schedules their fade
     * and scale animations. alarmBean must be non-null, because its name and type are read at the
     * end.
     */
    public void animateEnter() {
        contentReady = false;
        titleBarIcon.setScaleX(0);
        titleBarIcon.setScaleY(0);
        scrollContent.setAlpha(0);
        titleBarTitleLayout.setAlpha(0);
        appBarBackgroundLayout.setAlpha(0);

        // In the AnimationUtils2 calls, the numeric arguments after the view are start and end
        // values followed by timing values. The app-bar background fades from 0 to 1.
        AnimationUtils2.animateAlphaWithDuration(appBarBackgroundLayout, 0, 1, 300, 100);
        AnimationUtils2.animateAlpha(titleBarTitleLayout, 0, 1, 0);
        AnimationUtils2.animateAlphaWithDuration(bottomButtonLayout, 0, 1, 350, 100);

        titleBarCircleBackground.setScaleX(0);
        titleBarCircleBackground.setScaleY(0);

        // The circle is scaled to 0 above and then grown in a later main-thread post, after this
        // method's own view changes are done.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtils2.animateScale(titleBarCircleBackground, 0, 1);
            }
        }, 0);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {


                titleBarBackground.animateIn();
                AnimationUtils2.animateScale(titleBarIcon, 0, 1);

                if (alarmBean == null || !alarmBean.hasBaseCalendarBean() || alarmBean.getBaseCalendarBean().isCalendarType()) {
                    AnimationUtils2.animateAlpha(shadowView, 0, 1, 200);
                }
            }
        }, 0);

        AnimationUtils2.animateAlpha(scrollContent, 0, 1, 100);
        for (int i = 0; i < editContentLayout.getChildCount(); i++) {
            final View child = editContentLayout.getChildAt(i);
            child.setAlpha(0);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils2.animateTranslateAlpha(child, 100, 0, 0, 1, 300, 200);
                }
            }, 0);
        }

        rootView.setVisibility(View.VISIBLE);
        // contentReady becomes true 200 ms after the entry animations are scheduled.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentReady = true;
            }
        }, 200);
        // The page-show statistics event carries the group's name and its numeric type value.
        String alarmName = alarmBean.getAlarmName();
        int alarmType = alarmBean.getAlarmType().getTypeValue();
        StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("f000_alr_edit_page_show", alarmName, "", "", String.valueOf(alarmType));

    }

    /**
     * The OK and cancel listeners come from the caller. The dismiss listener fires on any
     * dismissal, including those caused by the buttons.
     */
    public void showUnsavedDialog(Context context, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnDismissListener cancelListener) {
        WarningDialog.Builder builder = new WarningDialog.Builder(context);
        builder.setContent(context.getString(R.string.dialog_exist_with_not_save));
        builder.setTitle(context.getString(R.string.dialog_exist_with_not_save_title));
        builder.setOkButton(context.getString(R.string.dialog_exist_with_not_save_discard), okClickListener);
        builder.setCancelButton(context.getString(R.string.dialog_exist_with_not_save_cancel), cancelClickListener);
        // Kept in a field so saveAndExit can see that this dialog is showing and skip a second
        // one.
        unsavedChangesDialog = builder.create();
        unsavedChangesDialog.setOnDismissListener(cancelListener);
        unsavedChangesDialog.show();
    }

    /**
     * Safe to call before onCreateView, because the null check skips the overlay until it exists.
     */
    public void setClickBlocked(boolean isBlocked) {
        if (clickBlockView != null) {
            if (isBlocked) {
                clickBlockView.setVisibility(View.VISIBLE);
            } else {
                clickBlockView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Waits 300 ms, then goes back only if the fragment is still attached. The overlay stays up
     * when it has been detached.
     */
    private void returnToMainPage() {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((AlarmMainActivity) getActivity()).goBack();
                    setClickBlocked(false);
                }
            }
        }, 300);

    }


    /**
     * Returns "24" only for mode 14, and "5" for every other mode.
     */
    public String getSnoozeIntervalText() {

        if (editMode == 13) {
            return "5";
        } else if (editMode == 14) {
            return "24";
        } else {
            return "5";
        }
    }

    //OPEN_APP 功能至少要选择一个app;
    private boolean checkHasSelection() {
        boolean canSubmit = true;
        // Only FUNC_SWITH and OPEN_APP are checked. A profile that splits on "##" into one piece
        // blocks saving: "a##b" gives two pieces and passes, while "a" or "a##" gives one, since
        // split drops trailing empty strings.
        if ((alarmType.getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue() || alarmType.getTypeValue() == AlarmType.OPEN_APP.getTypeValue())
                && ((AheadAlarmBean) alarms.get(alarmIndex).alarmBean).getProfile().split("##").length == 1) {
            canSubmit = false;
            String tip = getString(R.string.toast_least_slected_one_app);
            if (alarmType.getTypeValue() == AlarmType.FUNC_SWITH.getTypeValue()) {
                tip = getString(R.string.toast_least_selected_one_switch);
            }
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        }
        return canSubmit;
    }

    /**
     * Builds a QR code from a validated copy of the group and shows it in the share dialog 150 ms
     * after the tap.
     */
    private View.OnClickListener qrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

                            // A copy is validated because validateAlarmBean can remove alarms and
                            // normalise times in the group it is given, and the bean being edited
                            // must stay as the rows left it.
                            AlarmGroupBean copy;
                            try {
                                copy = alarmBean.copy();
                            } catch (CloneNotSupportedException e) {
                                return;
                            }



                    DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!validateAlarmBean(getContext(), copy, false)) {
                                setClickBlocked(false);
                            } else {
                                try {
                                    JSONObject jsonObject = AlarmGroupBean.toJson(copy);
                                    // The JSON gets a "qr_entrance" value of 2, and the bitmap is
                                    // a 196 dp square.
                                    int entrance = 2;
                                    jsonObject.put("qr_entrance", entrance);
                                    Bitmap bitmap = QRUtil.createQrBitmap(jsonObject.toString(), DrawUtils.dip2px(196), DrawUtils.dip2px(196), null);

                                    AlarmBean2 baseBean = null;
                                    // Uses the copy's calendar bean when it has one, otherwise the
                                    // first alarm of the fragment's own list. No dialog is shown
                                    // when neither exists.
                                    if (copy.hasBaseCalendarBean()) {
                                        baseBean = copy.getBaseCalendarBean();
                                    } else if (alarms.size() >= 1) {
                                        baseBean = alarms.get(0).alarmBean;
                                    }
                                    if (baseBean != null) {
                                        ThemeDialogs.showQrShareDialog(getActivity(), bitmap, baseBean, copy);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }, 150);

        }
    };



    @Override
    public boolean onMessage(Object sender, int eventId, int type, Object... extra) {
        switch (eventId) {

            // Event id 6 rebinds the page with its current group, or only reapplies the theme when
            // no group is bound. Nothing happens while detached.
            case 6: {

                if (getActivity() != null) {
                    if (alarmBean != null) {
                        updateWithAlarm(alarmType, alarmBean, alarmIndex, editMode, sourceTag);
                    } else {
                        applyTheme();
                    }
                }
                break;
            }
        }
        // Returns true for every event id, including ones this switch does not handle.
        return true;
    }

    @Override
    public long getMessageHandlerId() {
        return messageHandlerId;
    }

    /**
     * Always group 0.
     */
    @Override
    public long getMessageGroupId() {
        return 0;
    }

    /**
     * Checks and adjusts a group before it is saved or shared. The two branches depend on whether
     * the group has a base calendar bean, and the method returns false only from the past-date
     * check.
     */
    public static boolean validateAlarmBean(Context context, AlarmGroupBean alarmBean, boolean showToast) {
        Calendar now = Calendar.getInstance();
        if (!alarmBean.hasBaseCalendarBean()) {

            // Only alarms whose repeat value is 0 are date-checked, and the loop stops at the
            // first such alarm whose time is already past.
            for (Alarm tAlarm : alarmBean.alarms) {
                if (tAlarm.alarmBean.getRepeatBit().getValue() == 0) {
                    if (tAlarm.alarmBean.getCalendar().before(now)) {
                        // showToast only chooses the AheadAlarmBean branch. Any other past one-off
                        // alarm, or any call with showToast false, shows the invalid-date toast
                        // and returns false.
                        if (tAlarm.alarmBean.getAlarmType().getBeanClassName().equals(AheadAlarmBean.class.getName()) && showToast) {
                            now.add(Calendar.DAY_OF_YEAR, 1);
                            tAlarm.alarmBean.setYear(now.get(Calendar.YEAR));
                            // Calendar.MONTH is zero-based, hence the +1. For example, run on 31
                            // December, the added day gives 1 January, so setYear gets the next
                            // year, setMonth(1) and setDayOfMonth(1).
                            tAlarm.alarmBean.setMonth(now.get(Calendar.MONTH) + 1);
                            tAlarm.alarmBean.setDayOfMonth(now.get(Calendar.DAY_OF_MONTH));
                            return true;
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.toast_invalid_date), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }
            }
        } else {
            // Calendar groups drop alarms whose minute-early value repeats, keeping the first of
            // each. For example, values 15, 30, 15 keep the first two and remove the third.
            List<Alarm> removedList = new ArrayList<Alarm>();
            List<Integer> contains = new ArrayList<Integer>();
            for (Alarm tAlarm : alarmBean.alarms) {
                if (contains.contains(((CalendarAlarm) tAlarm.alarmBean).getMinuteEarly())) {
                    removedList.add(tAlarm);
                } else {
                    contains.add(((CalendarAlarm) tAlarm.alarmBean).getMinuteEarly());
                }
            }

            // The duplicates are removed only after the scan, so the list is not changed while the
            // for-each loop is iterating over it.
            for (Alarm tAlarm : removedList) {
                alarmBean.alarms.remove(tAlarm);
            }
            alarmBean.normalizeTimes();

        }
        return true;
    }

    /**
     * Scrolling-view behaviour that fades and shrinks a title view as the app bar collapses. The
     * fields are converted from dp to pixels once, when each behaviour is created.
     */
    public static class EditListBehavior extends AppBarLayout.ScrollingViewBehavior {
        int collapsedHeight = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(190);
        int expandedHeight = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(140);
        int toolbarMinHeight = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(56);
        int fadeDistance = com.gau.go.gostaticsdk.utiltool.DrawUtils.dip2px(80);

        public EditListBehavior() {
            super();
        }

        public EditListBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            boolean ret = super.onLayoutChild(parent, child, layoutDirection);
            return ret;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            int appHeight = dependency.getBottom();
            int totalScroll = ((AppBarLayout) dependency).getTotalScrollRange();
            // alpha is 1 when the app bar bottom is at collapsedHeight and drops as the bar
            // shrinks. For example, at density 1 with collapsedHeight 190, bottom 120 and
            // totalScroll 140: 1 - 70/140 = 0.5.
            float alpha = 1 - (collapsedHeight - appHeight) / (totalScroll * 1.0f);
            float hideDistance = toolbarMinHeight * 1.0f / fadeDistance;
            CollapsingToolbarLayout layout = (CollapsingToolbarLayout) ((AppBarLayout) dependency).getChildAt(0);
            // Assumes the app bar's first child is a CollapsingToolbarLayout. Its child at index 1
            // gets the same value as both alpha and scale.
            View titleView = layout.getChildAt(1);
            titleView.setAlpha(alpha);
            titleView.setScaleX(alpha);
            titleView.setScaleY(alpha);
            boolean ret = super.onDependentViewChanged(parent, child, dependency);
            return ret;
        }
    }
}
