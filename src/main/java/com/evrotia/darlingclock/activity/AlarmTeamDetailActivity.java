/*
 * Shows one team's matches, lets the user tick matches to get match alarms for, and lets them
 * follow or unfollow the team. loadTeam reads a team index and an id from the intent, loads groups
 * through AlarmLoader, and fills two maps keyed by match index: selection holds the current ticks
 * and savedSelection holds which matches already have an alarm in AlarmCache. The header and match
 * rows of the adapter edit selection. The add button writes the differences to AlarmCache and the
 * follow state to AppSettings, then finishes. Back navigation compares the two maps and the follow
 * tag to decide whether to warn about unsaved edits, and TeamDetailBehavior fades and scales the
 * title as the app bar collapses.
 */
package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.schedule.entry.AlarmGroup;
import com.evrotia.darlingclock.schedule.entry.AlarmItem;
import com.evrotia.darlingclock.schedule.entry.TimeSlot;
import com.evrotia.darlingclock.schedule.AlarmLoader;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inner view holders and the adapter are non-static, so they read and write team, selection,
 * adapter and addText of this activity directly.
 */
public class AlarmTeamDetailActivity extends Activity {
	private boolean initialized = false;
	/**
	 * Starts as an empty group so the adapter can count rows before loading; onLoaded replaces it
	 * with the loaded group, and getItemCount falls back to the header row alone while there are
	 * no sorted items.
	 */
	private AlarmGroup team = new AlarmGroup();
	private Dialog exitDialog = null;
	/**
	 * Keys are indices into team.getSortedItems(), and true means the match row is ticked.
	 * onLoaded clears and refills this map and savedSelection together, so both hold the same key
	 * set.
	 */
	private Map<Integer, Boolean> selection = new HashMap<>();
	/**
	 * Snapshot of which match indices had an alarm at load or at the last save; unfollowing
	 * restores selection from it.
	 */
	private Map<Integer, Boolean> savedSelection = new HashMap<>();
	private ImageView backButton = null;
	private ImageView navIcon = null;
	private RecyclerView teamRecyclerView = null;
	private RecyclerView.Adapter adapter = null;
	private View appBarLayout = null;
	private View softNavigationMask = null;

	private TextView teamTitle = null;
	private ImageView titleBarIcon = null;
	private RippleRelativeLayout addButton = null;
	private TextView addText = null;
	private ImageView appBarBackground = null;
	private FrameLayout toolbarContent = null;
	private RelativeLayout titleBar = null;
	private View followView = null;

	/**
	 * Set in onCreateViewHolder when the header row is created; it stays null until then, which is
	 * why the follow handler checks it.
	 */
	private SeasonViewHolder seasonHolder = null;
	private boolean changed = false;
	/**
	 * Index of the team in the list of groups the loader returns; finish also passes it to
	 * AlarmCache.
	 */
	private int teamPosition = 0;
	/**
	 * Follow state as loaded; it is compared with the Boolean tag on followView to detect an
	 * unsaved follow change.
	 */
	private boolean subscribed = false;

	/**
	 * Builds the explicit intent for this screen. loadTeam reads both extras back and stops
	 * loading when the position is -1 or the id is 0.
	 */
	public static Intent createIntent(int position, int virtualId) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(DarlingAlarmApp.getInstance().getPackageName(),
				AlarmTeamDetailActivity.class.getName()));
		intent.putExtra("para_team_position", position);
		intent.putExtra("para_virtual_id", virtualId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_detail);
		ScreenUtils.setTranslucentStatus(getWindow(), true);
		appBarBackground = (ImageView) findViewById(R.id.real_app_bar_backgroud_layout);
		toolbarContent = (FrameLayout) findViewById(R.id.toolbar_content_layout);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar_title);
		appBarLayout = findViewById(R.id.appBarLayout);
		// The translucent status bar lets content draw beneath it, so these three heights grow by
		// the status bar height and the top padding pushes the toolbar and title below it.
		// LayoutParams are changed here, before the first layout pass.
		appBarLayout.getLayoutParams().height += ScreenUtils.getStatusBarHeight();
		appBarBackground.getLayoutParams().height += ScreenUtils.getStatusBarHeight();
		titleBar.getLayoutParams().height += ScreenUtils.getStatusBarHeight();
		toolbarContent.setPadding(appBarLayout.getPaddingLeft(), ScreenUtils.getStatusBarHeight(),
				appBarLayout.getPaddingRight(), appBarLayout.getPaddingBottom());
		titleBar.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);

		teamRecyclerView = (RecyclerView)findViewById(R.id.team_recycle_view);
		adapter = new TeamAdapter();
		teamRecyclerView.setAdapter(adapter);
		// A staggered grid with a single column works as a plain vertical list.
		teamRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		backButton = (ImageView)findViewById(R.id.button_goback);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back action runs 150 ms later on the main thread; the add button, the header
				// and the match rows use the same delay.
				DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						onBackPressed();
					}
				}, 150);
			}
		});


		softNavigationMask = findViewById(R.id.soft_navigation_mask);
		// The mask view may be missing from the layout, hence the null check; when present it is
		// sized to the navigation bar height.
		if (softNavigationMask != null) {
			softNavigationMask.getLayoutParams().height = ScreenUtils.getNavigationBarHeight(this);
		}

		teamTitle = (TextView)findViewById(R.id.team_title);
		titleBarIcon = (ImageView)findViewById(R.id.title_bar_icon);
		addButton = (RippleRelativeLayout) findViewById(R.id.team_match_add);
		((RippleRelativeLayout)addButton).getmEffect().setColor(Color.GRAY);
		addText = (TextView)findViewById(R.id.team_detail_add_text);
		followView = findViewById(R.id.team_trace);
		// Order matters: loadTeam sets the follow tag that both the add button and the follow
		// button read when clicked.
		setupAddButton();
		loadTeam(getIntent());
		setupFollowButton();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to a running instance reloads the team and rebuilds both maps.
		loadTeam(intent);
	}

	@Override
	public void finish() {
		// Every exit path (back, save, a team with no match list) goes through here, so AlarmCache
		// is always notified with teamPosition before the activity closes.
		AlarmCache.getInstance().notifyDataChanged(null, 5,
				teamPosition);
		super.finish();
	}

	@Override
	public void onBackPressed() {

		// While the warning dialog is already showing, further back presses are ignored so a
		// second dialog is not stacked.
		if (hasUnsavedChanges()) {
			if (exitDialog != null && exitDialog.isShowing()) {
				return;
			}
		}

		if (hasUnsavedChanges()) {
			// The OK listener clicks the add button, which runs its save path and finishes after
			// 150 ms. The cancel listener finishes without writing anything, and the dismiss
			// listener does nothing.
			showUnsavedDialog(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					addButton.performClick();

				}
			}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}

			});
		}else {
			finish();
		}
	}

	/**
	 * True when any saved index differs from its current tick, or when the follow tag differs from
	 * subscribed. For example, saved {0:true, 1:false} against selection {0:true, 1:true} returns
	 * true. Before loading ends the tag is null, so only the maps count.
	 */
	private boolean hasUnsavedChanges() {
		for (Map.Entry<Integer, Boolean> entry : savedSelection.entrySet()) {
			if (selection.get(entry.getKey()) != entry.getValue()) {
				return true;
			}
		}
		if (followView.getTag() != null
				&& ((boolean)followView.getTag()) != subscribed) {
			return true;
		}
		return false;
	}

	private void  loadTeam(Intent intent) {
		if (intent != null) {
			teamPosition = intent.getIntExtra("para_team_position", -1);
			int matchId = intent.getIntExtra("para_virtual_id", -1);
			// Loading stops when the position extra is missing; any other value is used as an
			// index into the loaded groups.
			if (teamPosition == -1) {
				return;
			}
			if (matchId == 0) {
				return;
			}
			new AlarmLoader().load(matchId, true, new AlarmLoader.TeamLoadListener() {
				@Override
				public void onLoaded(List<AlarmItem> entries, List<AlarmGroup> groups) {
					// A null entry at teamPosition stops before any view is touched.
					team = groups.get(teamPosition);
					if (team == null) {
						return;
					}
					if (followView != null) {
						// Followed teams are stored by group name in the AppSettings care-team
						// list. From here on the view's tag mirrors the follow state shown on
						// screen.
						if (AppSettings.getInstance(DarlingAlarmApp.getInstance()).getCareTeam().contains(team.getGroupName())) {
							((TextView)followView).setText(getResources().getString(R.string.team_subcribed));
							followView.setTag(true);
							subscribed = true;
						} else {
							followView.setTag(false);
							subscribed = false;
						}
					}
					selection.clear();
					savedSelection.clear();
					if (team != null) {

						ImageLoader.getInstance().displayImage(team.getHeader(), titleBarIcon);
						teamTitle.setText(team.getGroupName());
						// The color is stored without its leading '#'. If parsing fails the
						// background color stays unchanged; the background image is loaded either
						// way.
						try {
							int color = Color.parseColor("#" + team.getColor());
							appBarBackground.setBackgroundColor(color);
						} catch (Exception e) {
						}
						ImageLoader.getInstance().displayImage(team.getExtra(), appBarBackground);
					}
					if (team.getSortedItems() != null) {
						boolean allAdded = true;
						for (int i = 0; i < team.getSortedItems().size(); i++) {
							// A match's getPosition value is the id embedded in match alarm
							// descriptions. A found alarm means the match is already added, so the
							// row starts ticked and matches its saved value, and no unsaved change
							// exists after loading.
							AlarmGroupBean alarm = findAlarmByMatchId(team.getSortedItems().get(i).getPosition());
							selection.put(i, alarm != null);
							if (alarm == null) {
								allAdded = false;
							}
							savedSelection.put(i, alarm != null);
						}

						// The label reads "all added" only when every match already has an alarm;
						// an empty match list also counts as all added.
						if (allAdded) {
							addText.setText(getResources().getString(R.string.sports_all_add));
						} else {
							addText.setText(getResources().getString(R.string.team_add_reminders));
						}

						adapter.notifyDataSetChanged();
						StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
								.uploadEvent("c000_footb_iner_click", "",
										"" + matchId);
					} else {
						// A team with no match list has nothing to show, so the screen closes.
						finish();
					}
				}

				@Override
				public void onLoadFailed() {

				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks AdManager2 to load the next ad each time the screen resumes.
		AdManager2.getInstance().loadNext(4028, false);
	}

	/**
	 * Scans the current non-repeating alarms for a MATCH alarm whose first '##' field equals id.
	 * contains is only a quick filter and the split makes the exact check: for id 4, the
	 * description "42##…" passes contains, but its first field "42" is rejected. The description
	 * must split into at least two fields.
	 */
	public AlarmGroupBean findAlarmByMatchId(int id) {
		List<AlarmGroupBean> alarms = AlarmCache.getInstance().getNonRepeatAlarms(
				DarlingAlarmApp.getInstance(), false);

		// Match alarms store "matchId##info##firstTeam##secondTeam" as their description
		for (AlarmGroupBean alarm : alarms) {
			if (alarm.alarms.size() > 0
					&& alarm.alarms.get(0).alarmBean.getAlarmType().getTypeValue()
					== AlarmType.MATCH.getTypeValue()
					&& alarm.alarms.get(0).alarmBean.getDescription().contains(String.valueOf(id))) {
				String[] strArr = alarm.alarms.get(0).alarmBean.getDescription().split("##");
				if (strArr.length > 1) {
					if (strArr[0].equals(String.valueOf(id))) {
						return alarm;
					}
				}
			}
		}
		return null;
	}

	private void setupAddButton() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// With no team data, only the follow state is saved (when the team is known).
						if (team == null || team.getSortedItems() == null) {
							if (team != null && followView.getTag() != null
									&& (Boolean)followView.getTag()){
								AppSettings.getInstance(DarlingAlarmApp.getInstance()).addCareTeamMember(
										team.getGroupName());
							} else if (team != null) {
								AppSettings.getInstance(DarlingAlarmApp.getInstance()).removeCareTeamMember(
										team.getGroupName());
							}
							finish();
							return;
						}

						// Starts true and becomes false if any entry is still unticked when
						// selection is copied below.
						boolean savedAll = true;
						for (int i = 0; i < team.getSortedItems().size(); i++) {
							// Only indices whose tick differs from the saved value are written, so
							// alarms for unchanged matches are left alone.
							if (selection.get(i) != savedSelection.get(i)) {
								if (selection.get(i)) {
									AlarmGroupBean alarm = buildMatchAlarm(i, team);
									// The alarm is added only when the match time is still ahead
									// of now. The statistics event is uploaded whether or not the
									// alarm was added.
									if (alarm != null && alarm.alarms.get(0).alarmBean.getCalendar().after(Calendar.getInstance())) {
										AlarmCache.getInstance().addGroup(alarm,
												AlarmTeamDetailActivity.this);
									}
									StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
											.uploadEvent("c000_footb_team_add", "",
													"" + team.getStatus());

								} else {
									// An untick removes the existing alarm, located through its
									// embedded id; if no alarm is found, nothing happens.
									AlarmGroupBean findAlarm = findAlarmByMatchId(team.getSortedItems().get(i).getPosition());
									if (findAlarm != null) {
										AlarmCache.getInstance().removeGroup(findAlarm, AlarmTeamDetailActivity.this);
									}
								}
								changed = true;
							}
						}
						// The saved snapshot becomes a copy of the current selection, so a later
						// hasUnsavedChanges sees no difference in the maps.
						savedSelection.clear();
						for (Map.Entry<Integer, Boolean> entry : selection.entrySet()) {
							if (!entry.getValue()) {
								savedAll = false;
							}
							savedSelection.put(entry.getKey(), entry.getValue());
						}

						if (savedAll) {
							addText.setText(getResources().getString(R.string.sports_all_add));
						}
						// The follow state is persisted from the view tag: true adds the group
						// name to the care-team list, while false or null removes it.
						if (followView.getTag() != null
								&& (Boolean)followView.getTag()){
							AppSettings.getInstance(DarlingAlarmApp.getInstance()).addCareTeamMember(
									team.getGroupName());
						} else {
							AppSettings.getInstance(DarlingAlarmApp.getInstance()).removeCareTeamMember(
									team.getGroupName());
						}
						finish();
					}
				}, 150);

			}
		});
	}

	/**
	 * Flips the follow tag and text; nothing is persisted until the add button runs. Unfollowing
	 * resets the ticks to the saved snapshot and discards unsaved ticks. Following ticks every row
	 * by clicking the header when not all rows are ticked, because the header then ticks all
	 * entries.
	 */
	public void setupFollowButton() {
		if (followView != null) {
			followView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (followView.getTag() != null
							&& (Boolean)followView.getTag()){
						followView.setTag(false);
						((TextView) followView).setText(
								getResources().getString(R.string.team_subcribe));
						StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
								.uploadEvent("c000_follow_click", "",
										"0");
						if (seasonHolder != null) {
							for (Map.Entry<Integer, Boolean> entry : savedSelection.entrySet()) {
								selection.put(entry.getKey(), entry.getValue());
							}
							adapter.notifyDataSetChanged();

						}
					} else {
						followView.setTag(true);
						((TextView) followView).setText(
								getResources().getString(R.string.team_subcribed));
						if (seasonHolder != null) {
							if (!seasonHolder.isAllSelected()) {
								// performClick goes through the header's delayed runnable, so the
								// rows update about 150 ms later.
								seasonHolder.contentView.performClick();
							}
						}
						StatisticsReporter.getInstance(DarlingAlarmApp.getInstance())
								.uploadEvent("c000_follow_click", "",
										"1");
						Toast.makeText(DarlingAlarmApp.getInstance(),
								getResources().getString(R.string.team_subcribe_toast),
								Toast.LENGTH_SHORT).show();
					}
					changed = true;
				}
			});
		}
	}

	/**
	 * Creates a MATCH alarm group and copies year, month plus one, day, hour and minute from the
	 * match calendar into the first alarm bean. The description packs position, time in millis,
	 * title and label: position 42, millis t and names A and B give "42##t##A##B", which
	 * findAlarmByMatchId parses. Returns null when the match entry is null.
	 */
	public static AlarmGroupBean buildMatchAlarm(int index, AlarmGroup team) {
		AlarmGroupBean alarm = null;
		TimeSlot match = team.getSortedItems().get(index);
		if (match != null) {
			alarm = AlarmBean2.createAlarmGroup(
					DarlingAlarmApp.getInstance(), AlarmType.MATCH);
			alarm.alarms.get(0).alarmBean.setYear(match.getCalendar().get(1));
			alarm.alarms.get(0).alarmBean.setMonth(match.getCalendar().get(2) + 1);
			alarm.alarms.get(0).alarmBean.setDayOfMonth(match.getCalendar().get(5));
			alarm.alarms.get(0).alarmBean.setHourOfDay(match.getCalendar().get(11));
			alarm.alarms.get(0).alarmBean.setMinute(match.getCalendar().get(12));
			alarm.alarms.get(0).alarmBean.setLabel(match.getTitle() + " vs " + match.getLabel());
			alarm.alarms.get(0).alarmBean.setDescription(String.valueOf(match.getPosition()) + "##" + match.getTimeMillis() + "##" + match.getTitle() + "##" + match.getLabel());
		}
		return alarm;
	}

	/**
	 * Header row at adapter position 0; it shows the season label and the select-all toggle.
	 */
	class SeasonViewHolder extends RecyclerView.ViewHolder {
		private View seasonView = null;
		private TextView seasonText = null;
		private ImageView selectAllIcon = null;
		/**
		 * Recomputed on every bind; the click handler acts on the value from the last bind.
		 */
		private boolean allSelected = false;
		public RippleRelativeLayout contentView = null;
		public SeasonViewHolder(View rowView) {
			super(rowView);
			seasonView = rowView;
		}

		public boolean isAllSelected() {
			return allSelected;
		}

		/**
		 * Looks up its views on each bind. The label is the current year, a slash and the next
		 * year. allSelected is true when no entry is false, which includes an empty selection.
		 */
		public void bindSeasonHeader() {
			if (seasonView == null) {
				return;
			}
			seasonText = (TextView)seasonView.findViewById(R.id.detail_season_text);
			selectAllIcon = (ImageView)seasonView.findViewById(R.id.detail_season_all);
			Calendar now = Calendar.getInstance();
			seasonText.setText(DarlingAlarmApp.getInstance().getString(R.string.sports_season) +
					now.get(Calendar.YEAR) + "/" + String.valueOf(now.get(Calendar.YEAR) + 1));
			allSelected = true;
			for (Map.Entry<Integer, Boolean> entry : selection.entrySet()) {
				if (!entry.getValue()) {
					Drawable icon = getResources().getDrawable(R.drawable.preset_checkbox_inactive);
					icon = AlarmUtils.tintDrawable(icon, ColorStateList.valueOf(Color.argb(255, 193, 193, 193)));
					selectAllIcon.setImageDrawable(icon);
					allSelected = false;
					break;
				}
			}
			if (allSelected) {
				Drawable icon = getResources().getDrawable(R.drawable.preset_checkbox_active);
				icon = AlarmUtils.tintDrawable(icon,
						ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
				selectAllIcon.setImageDrawable(icon);
			}
			contentView = (RippleRelativeLayout) seasonView.findViewById(R.id.content_view);
			((RippleRelativeLayout) contentView).getmEffect().setColor(Color.GRAY);
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							// If every entry was ticked, all are unticked; otherwise all are
							// ticked. Values are set in place, so the keys stay the same.
							// notifyDataSetChanged then rebinds the header and the rows, which
							// recomputes allSelected.
							if (allSelected) {
								for (Map.Entry<Integer, Boolean> entry : selection.entrySet()) {
									entry.setValue(false);
								}
								Drawable icon = getResources().getDrawable(R.drawable.preset_checkbox_inactive);
								icon = AlarmUtils.tintDrawable(icon, ColorStateList.valueOf(Color.argb(255, 193, 193, 193)));
								selectAllIcon.setImageDrawable(icon);
							} else {
								for (Map.Entry<Integer, Boolean> entry : selection.entrySet()) {
									entry.setValue(true);
								}
								Drawable icon = getResources().getDrawable(R.drawable.preset_checkbox_active);
								icon = AlarmUtils.tintDrawable(icon,
										ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
								selectAllIcon.setImageDrawable(icon);
							}
							// The label goes back to "add reminders" because the ticks may now
							// differ from what is saved.
							addText.setText(getResources().getString(R.string.team_add_reminders));
							adapter.notifyDataSetChanged();
						}
					}, 150);

				}
			});
		}
	}


	/**
	 * Row 0 is the header (view type 1), and rows 1 to n are matches (type 2) bound to item i-1.
	 * For example, three matches give four rows, and row 3 binds match index 2.
	 */
	class TeamAdapter  extends RecyclerView.Adapter {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			switch (viewType) {
				case 1: {
					View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(
							R.layout.viewholder_season_team_all, null
					);
					viewHolder = new SeasonViewHolder(
							rootView);
					// Keeps the header holder so the follow button can check and click it.
					if(viewHolder instanceof SeasonViewHolder) {
						seasonHolder = (SeasonViewHolder)viewHolder;
					}
					break;
				}
				case 2: {
					View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(
							R.layout.viewholder_season_team, null
					);
					viewHolder = new MatchViewHolder(
							rootView);
					break;
				}
			}

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			int viewType = getItemViewType(i);
			switch (viewType) {
				case 1:
				{
					((SeasonViewHolder)viewHolder).bindSeasonHeader();
					break;
				}
				case 2:
				{
					((MatchViewHolder)viewHolder).bindMatch(
							team.getSortedItems().get(i-1), i - 1);
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			// Without a match list only the header row is counted.
			if (team != null && team.getSortedItems() != null) {
				return team.getSortedItems().size() + 1;
			} else {
				return 1;
			}

		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 1;
			} else {
				return 2;
			}
		}
	}
	/**
	 * At bind it copies selected and position from selection and the row index; the click handler
	 * then uses these copies.
	 */
	class MatchViewHolder extends RecyclerView.ViewHolder {
		public boolean selected = false;
		public int position = -1;
		private View rowView = null;
		private TextView firstTeamName = null;
		private TextView secondTeamName = null;
		private ImageView firstTeamIcon = null;
		private ImageView secondTeamIcon = null;
		private ImageView matchSelector = null;
		private View contentView = null;
		private TextView dateText = null;
		private TextView roundText = null;
		public MatchViewHolder(View rootView) {
			super(rootView);
			rowView = rootView;
		}

		public void bindMatch(final TimeSlot entry, final int p) {
			if (rowView == null) {
				return;
			}
			firstTeamName = (TextView)rowView.findViewById(R.id.first_team_txt);
			secondTeamName = (TextView)rowView.findViewById(R.id.second_team_txt);
			firstTeamIcon = (ImageView)rowView.findViewById(R.id.first_team_icon);
			secondTeamIcon = (ImageView)rowView.findViewById(R.id.second_team_icon);
			matchSelector = (ImageView)rowView.findViewById(R.id.match_selector);
			dateText = (TextView) rowView.findViewById(R.id.detai_team_date);
			roundText =  (TextView) rowView.findViewById(R.id.detail_team_round);
			contentView = rowView.findViewById(R.id.match_content);
			((RippleRelativeLayout)contentView).getmEffect().setColor(Color.GRAY);
			firstTeamName.setText(entry.getTitle());
			secondTeamName.setText(entry.getLabel());
			dateText.setText(entry.getFormattedTime());
			this.position = p;
			roundText.setText(String.format(getResources().getString(R.string.sports_round) + " %d",
					entry.getRepeatType()));
			// The team's own icon goes on the side whose name equals the group name; the other
			// side gets the opponent image from entry.getDetail().
			if (entry.getTitle().equals(team.getGroupName())) {
				ImageLoader.getInstance().displayImage(team.getHeader(), firstTeamIcon);
				ImageLoader.getInstance().displayImage(entry.getDetail(), secondTeamIcon);
			} else {
				ImageLoader.getInstance().displayImage(team.getHeader(), secondTeamIcon);
				ImageLoader.getInstance().displayImage(entry.getDetail(), firstTeamIcon);
			}

			selected = false;
			// Assumes selection holds key p; onLoaded fills a key for every match index.
			if (selection.get(p)) {
				selected = true;
			}
			// Only upcoming matches can be selected
			if (Calendar.getInstance().before(team.getSortedItems().get(p).getCalendar())) {
				// Past matches take the else branch: the row is dimmed to alpha 0.6, its icons are
				// grayscaled, it shows an inactive checkbox, and no click listener is set in that
				// bind.
				setupItemClick();
				rowView.setAlpha(1.0f);
				if (selected) {
					Drawable icon = getResources().getDrawable(R.drawable.preset_checkbox_active);
					icon = AlarmUtils.tintDrawable(icon, ColorStateList.valueOf(
							getResources().getColor(R.color.colorAccent)));
					matchSelector.setImageDrawable(icon);
				} else {
					Drawable icon = getResources().getDrawable(R.drawable.preset_checkbox_inactive);
					icon = AlarmUtils.tintDrawable(icon, ColorStateList.valueOf(
							Color.argb(255, 193, 193, 193)));
					matchSelector.setImageDrawable(icon);
				}
				AlarmUtils.clearGrayscale(firstTeamIcon);
				AlarmUtils.clearGrayscale(secondTeamIcon);
			} else {
				AlarmUtils.setGrayscale(firstTeamIcon);
				AlarmUtils.setGrayscale(secondTeamIcon);
				rowView.setAlpha(0.6f);
				Drawable icon = getResources().getDrawable(R.drawable.preset_checkbox_inactive);
				icon = AlarmUtils.tintDrawable(icon, ColorStateList.valueOf(
						Color.argb(255, 193, 193, 193)));
				matchSelector.setImageDrawable(icon);
			}

		}

		private void setupItemClick() {
			contentView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
						@Override
						public void run() {

							// Flips the tick for the bound index in selection, then
							// notifyDataSetChanged rebinds every row and the header, so the
							// header's all-ticked icon refreshes too.
							if (selected) {
								matchSelector.setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_inactive));
								selected = false;
								selection.put(position, false);
								adapter.notifyDataSetChanged();
							} else {
								matchSelector.setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_active));
								selected = true;
								selection.put(position, true);
								adapter.notifyDataSetChanged();
							}
							addText.setText(getResources().getString(R.string.team_add_reminders));

						}
					}, 150);

				}
			});
		}
	}

	 /**
	  * Keeps the ScrollingViewBehavior layout of the scrolling child under the app bar, and also
	  * fades and shrinks the title as the bar collapses.
	  */
	 public static class TeamDetailBehavior
			 extends AppBarLayout.ScrollingViewBehavior {
		int expandedHeight = DrawUtils.dip2px(186);
		int collapsedHeight = DrawUtils.dip2px(50);
		public TeamDetailBehavior() {
			super();
		}
		public TeamDetailBehavior(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
		}

		@Override
		 public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
			int height = dependency.getBottom();
			 int total = ((AppBarLayout)dependency).getTotalScrollRange();

			// Progress is (expandedHeight - bottom) / total scroll range. Scale is 1 - progress,
			// and alpha falls twice as fast and is clamped at 0. For example, expandedHeight 558,
			// total 408 and bottom 354 give progress 0.5, scale 0.5 and alpha 0.
			float transprent = 1.0f - (1.0f * (expandedHeight - height)) / (total * 1.0f);
			float alpha = 1.0f - 2.0f * (1.0f * (expandedHeight - height)) / (total * 1.0f);
			// Depends on the layout nesting: the first child of the AppBarLayout is a
			// CollapsingToolbarLayout, its second child is the FrameLayout, and that layout's
			// first child is the title layout.
			FrameLayout toolbar = (FrameLayout) ((CollapsingToolbarLayout)((AppBarLayout)dependency).getChildAt(0)).getChildAt(1);
			View titleLayout = toolbar.getChildAt(0);
			titleLayout.setAlpha(alpha < 0 ? 0 : alpha);
			titleLayout.setScaleX(transprent);
			titleLayout.setScaleY(transprent);
			LogUtils2.log("TeamDetail", height + "\n" + total);
			return super.onDependentViewChanged(parent, child, dependency);
		}

		@Override
		public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
			return super.onLayoutChild(parent, child, layoutDirection);
		}
	}

	/**
	 * Builds a WarningDialog with the discard-labelled button bound to okListener and the
	 * cancel-labelled button bound to cancelListener. The dialog is kept in exitDialog so
	 * onBackPressed can tell when it is already showing.
	 */
	public void showUnsavedDialog(Context context,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnDismissListener dismissListener) {
		WarningDialog.Builder builder = new WarningDialog.Builder(context);
		builder.setContent(context
				.getString(R.string.dialog_team_exist_with_not_save));
		builder.setTitle(context
				.getString(R.string.dialog_exist_with_not_save_title));
		builder.setOkButton(
				context.getString(R.string.dialog_exist_with_not_save_discard),
				okListener);
		builder.setCancelButton(
				context.getString(R.string.dialog_exist_with_not_save_cancel),
				cancelListener);

		exitDialog = builder.create();
		exitDialog.setOnDismissListener(dismissListener);
		exitDialog.show();
	}


}
