/*
 * Shows which device switches an alarm's AheadAlarmBean profile sets on or off, and lets the user
 * change them in a dialog. initTitleText builds a one- or two-line summary of the profile with
 * getDescrOfSwitch and makes the title row open showSwitchDialog when tapped. The dialog's
 * SwitchAdapter keeps one state per switch. When the user presses OK, those states are written
 * back into the profile string. The static activeView then gets its needsReport flag set and its
 * title rebuilt. That static field is the only link from the static dialog code back to the live
 * row, so it is set in initTitleIcon and cleared on detach.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.RippleTextView;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditFuncSwitchView extends EditBaseView {

    /**
     * The row currently attached to a window, or null. The OK handler in showSwitchDialog is
     * static and uses this field to find the row whose summary it must refresh. If several rows
     * exist, only the last one whose initTitleIcon ran is refreshed.
     */
    private static EditFuncSwitchView activeView = null;
    private TextView descrView = null;
    /**
     * Set by the dialog's OK handler and consumed by the next getDescrOfSwitch call, so the
     * profile is reported once per confirmed edit and not on ordinary re-renders.
     */
    boolean          needsReport = false;

    public EditFuncSwitchView(Context context) {
        super(context);
    }

    public EditFuncSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditFuncSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This row shows no title icon; the method is used as the place to register the row as
     * activeView.
     */
    @Override
    void initTitleIcon() {
        ImageView iconView = (ImageView) getTitleIconView();
        if (iconView != null) {
            iconView.setImageDrawable(null);
        }
        activeView = this;
    }

    /**
     * Replaces the title with the switch summary and hides the title edit view. The summary is
     * only built when the inherited alarms list has at least one entry. The click listener is
     * attached in every case.
     */
    @Override
    void initTitleText() {
        TextView titleView = (TextView) getTitleTextView();
        if (titleView != null) {
            if (alarms != null && alarms.size() > 0) {
                String descrText = getDescrOfSwitch();
                titleView.setSingleLine(false);
                titleView.setMaxLines(2);
                titleView.setText(descrText);
                titleView.setTextSize(16f);
                titleView.setLineSpacing(1f, 1.5f);
                titleView.setTextColor(getResources().getColor(R.color.textColorSecondary));
                RelativeLayout.LayoutParams textLp =
                        (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                LinearLayout.LayoutParams titleLp =
                        (LinearLayout.LayoutParams) getTitleLayout().getLayoutParams();
                // Keeps the text's own left margin and adds 8dp above and below, so the two-line
                // summary has room.
                titleLp.setMargins(textLp.leftMargin, DrawUtils.dip2px(8), 0,
                        DrawUtils.dip2px(8));
                getTitleEditView().setVisibility(View.GONE);
            }
        }

        // getContext() must be an Activity, or the cast throws when the row is tapped. The dialog
        // edits alarms.get(editIndex), but the summary is always read from alarms.get(0).
        setTitleLayoutClickListner(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                EditFuncSwitchView.showSwitchDialog((Activity) getContext(), alarms, editIndex);
            }
        });
    }

    /**
     * The row has no function icon and no content area; the title text is the whole display.
     */
    @Override
    void initFuncIcon() {
    }

    @Override
    void initContent() {
    }

    /**
     * Clears the static reference so a detached row is neither refreshed nor kept alive by the
     * dialog.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        activeView = null;
    }

    /**
     * Builds the summary from the first alarm's profile and also stores it as that alarm's
     * description. Switches whose parsed value is true go into the "on" list and false ones into
     * the "off" list. With an empty parse result, the prompt string
     * alarm_click_to_selected_switches is returned and the description stays empty.
     */
    private String getDescrOfSwitch() {
        // Clears the description first, so it stays empty whenever no switch ends up listed.
        alarms.get(0).alarmBean.setDescription("");
        String defStr = getResources().getString(R.string.alarm_click_to_selected_switches);
        String selectedSwitch = defStr;
        String unSelectedSwitch = "";
        // The cast assumes the first alarm holds an AheadAlarmBean; any other bean throws
        // ClassCastException here. showSwitchDialog checks this with instanceof instead.
        final String silentModes = ((AheadAlarmBean) (alarms.get(0).alarmBean)).getProfile();

        Map<Integer, Boolean> silentModeMap = AlarmUtils.parseSilentModes(silentModes);
        // Once any switch is parsed, both lists start with their label plus a colon, and the
        // prompt string is no longer used.
        if (silentModeMap.size() != 0) {
            defStr = DarlingAlarmApp.getInstance().getString(R.string.alarm_on) + ":";
            selectedSwitch = defStr;
            unSelectedSwitch = DarlingAlarmApp.getInstance().getString(R.string.alarm_off) + ":";
        }
        // Wifi and bluetooth are not listed while airplane mode is set
        boolean hasAirplaneMode = false;
        // Airplane presence is found in a separate pass before listing, because map iteration
        // order could reach wifi or bluetooth before key 0.
        for (Map.Entry<Integer, Boolean> entry : silentModeMap.entrySet()) {
            if (entry.getKey() == 0) {
                hasAirplaneMode = true;
            }
        }
        boolean hasSelectedSwitch = false;
        boolean hasUnSelectedSwitch = false;
        for (Map.Entry<Integer, Boolean> entry : silentModeMap.entrySet()) {
            switch (entry.getKey()) {
                case 0:
                    if (entry.getValue() == true) {
                        selectedSwitch += getResources().getString(R.string.alarm_mode_airplane)
                                + ",";
                        hasSelectedSwitch = true;
                    } else {
                        unSelectedSwitch += getResources().getString(R.string.alarm_mode_airplane)
                                + ",";
                        hasUnSelectedSwitch = true;
                    }
                    break;
                case 1:
                    // When key 0 is present, with either value, wifi and bluetooth are left out of
                    // both lists. Without key 0, each goes into the list that matches its value.
                    if (entry.getValue() == true && hasAirplaneMode == false) {
                        selectedSwitch += getResources().getString(R.string.alarm_mode_wifi) + ",";
                        hasSelectedSwitch = true;
                    } else if (hasAirplaneMode == false) {
                        unSelectedSwitch += getResources().getString(R.string.alarm_mode_wifi)
                                + ",";
                        hasUnSelectedSwitch = true;
                    }
                    break;
                case 2:
                    if (entry.getValue() == true && hasAirplaneMode == false) {
                        selectedSwitch += getResources().getString(R.string.alarm_mode_bluetooth)
                                + ",";
                        hasSelectedSwitch = true;
                    } else if (hasAirplaneMode == false) {
                        unSelectedSwitch += getResources().getString(R.string.alarm_mode_bluetooth)
                                + ",";
                        hasUnSelectedSwitch = true;
                    }
                    break;
                case 3:
                    if (entry.getValue() == true) {
                        selectedSwitch += getResources().getString(R.string.alarm_mode_silent)
                                + ",";
                        hasSelectedSwitch = true;
                    } else {
                        unSelectedSwitch += getResources().getString(R.string.alarm_mode_silent)
                                + ",";
                        hasUnSelectedSwitch = true;
                    }
                    break;
                case 4:
                    if (entry.getValue() == true) {
                        selectedSwitch += getResources().getString(R.string.alarm_mode_vibrate)
                                + ",";
                        hasSelectedSwitch = true;
                    } else {
                        unSelectedSwitch += getResources().getString(R.string.alarm_mode_vibrate)
                                + ",";
                        hasUnSelectedSwitch = true;
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
        } // end for

        // Drops the trailing comma from each list. If one list got no entries, this removes its
        // label's colon instead. Its has-flag is false, though, so that list is never shown.
        if (silentModeMap.size() != 0) {
            unSelectedSwitch = unSelectedSwitch.substring(0, unSelectedSwitch.length() - 1);
            selectedSwitch = selectedSwitch.substring(0, selectedSwitch.length() - 1);
        }

        // Reports the raw profile string once after a dialog confirm, then clears the flag so
        // later title rebuilds don't report again.
        if (needsReport) {
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEventWithExtra(
                    "c000_set_select", "", "", "", silentModes);
            needsReport = false;
        }

        // Example: parsed {0=true, 3=false} gives on-list "On:Airplane" and off-list "Off:Silent".
        // With both non-empty, they are joined with "<br>", and Html.fromHtml turns that into a
        // line break, giving the two-line title. With only one list non-empty, that list alone is
        // used.
        String descrOfSwitch = selectedSwitch;
        if (hasSelectedSwitch == true && hasUnSelectedSwitch == true) {
            descrOfSwitch = selectedSwitch + "<br>" + unSelectedSwitch;
            descrOfSwitch = Html.fromHtml(descrOfSwitch).toString();
            alarms.get(0).alarmBean.setDescription(descrOfSwitch);
        } else if (hasUnSelectedSwitch == true) {
            descrOfSwitch = unSelectedSwitch;
            alarms.get(0).alarmBean.setDescription(descrOfSwitch);
        } else if (hasSelectedSwitch == true) {
            descrOfSwitch = selectedSwitch;
            alarms.get(0).alarmBean.setDescription(descrOfSwitch);
        }
        // With no switch listed in either list, the result is selectedSwitch unchanged: the prompt
        // string, or the trimmed "on" label when only wifi or bluetooth were parsed alongside
        // airplane.
        return descrOfSwitch;
    }

    /**
     * Opens a list dialog with one row per switch for alarms.get(alarmIndex), pre-filled from its
     * profile. When OK is pressed, the chosen states are written back into the profile.
     */
    public static void showSwitchDialog(Activity context, final List<Alarm> alarms,
            final int alarmIndex) {
        WarningDialog.Builder builder = new WarningDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        final WarningDialog.Builder builderTmp = builder;
        View view = inflater.inflate(R.layout.view_switch_fun_list, null);
        final ListView switchList = (ListView) view.findViewById(R.id.switch_list);
        RippleTextView ok = (RippleTextView) view.findViewById(R.id.ok);
        ok.getEffect().setColor(Color.GRAY);
        final SwitchAdapter adapter = new SwitchAdapter(context);
        // For a bean that isn't an AheadAlarmBean, nothing is shown and the inflated view is
        // discarded.
        if (alarms.get(alarmIndex).alarmBean instanceof AheadAlarmBean) {
            AheadAlarmBean aheadBean = (AheadAlarmBean) (alarms.get(alarmIndex).alarmBean);
            adapter.loadStates(aheadBean.getProfile());
            switchList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            builder.setCustomView(view);
            final Dialog dialog = builder.create();
            // Uses the builder's dialogView after create(), removing its padding so the list fills
            // the dialog.
            builderTmp.dialogView.setPadding(0, 0, 0, 0);
            dialog.show();
            ok.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the profile as the profile type taken from the old profile, then
                    // "##", then "name:1" or "name:0" entries separated by ";". Example: states
                    // {0=3, 1=1, 2=3, 3=2, 4=3} give type + "##wifiMode:1;silentMode:0".
                    String silentModes = AlarmUtils
                            .getProfileType(((AheadAlarmBean) (alarms.get(alarmIndex).alarmBean))
                                    .getProfile()) + "##";
                    boolean hasSelected = false;
                    // State 3 (not set) writes nothing, so an unset switch is simply missing from
                    // the new profile.
                    for (Map.Entry<Integer, Integer> entry : adapter.getStates().entrySet()) {
                        if (entry.getValue() == 1) {
                            silentModes += getSwitchName(entry.getKey()) + ":1" + ";";
                            hasSelected = true;
                        } else if (entry.getValue() == 2) {
                            silentModes += getSwitchName(entry.getKey()) + ":0" + ";";
                            hasSelected = true;
                        }
                    }
                    // Strips the final ";" only when at least one entry was added. With none, the
                    // profile ends in "##".
                    if (hasSelected) {
                        silentModes = silentModes.substring(0, silentModes.length() - 1);
                    }
                    ((AheadAlarmBean) (alarms.get(alarmIndex).alarmBean)).setProfile(silentModes);
                    // Flags a report and rebuilds the open row's summary from the profile just
                    // stored. If the row is already detached, only the profile changes.
                    if (activeView != null) {
                        activeView.needsReport = true;
                        activeView.initTitleText();
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Maps a switch key 0–4 to the token stored in the profile string. Any other key gives an
     * empty name.
     */
    private static String getSwitchName(int key) {
        String name = "";
        switch (key) {
            case 0:
                name = "flightMode";
                break;
            case 1:
                name = "wifiMode";
                break;
            case 2:
                name = "bluetooth";
                break;
            case 3:
                name = "silentMode";
                break;
            case 4:
                name = "vibrate";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Caches a row's on button, off button and label, so a recycled row view skips the
     * findViewById calls.
     */
    static class ViewHolder {
        public TextView checkOnView;
        public TextView checkOffView;
        public TextView nameView;
    }

    /**
     * Backs the dialog list. The adapter position doubles as the switch key, which holds because
     * loadStates fills keys 0 to 4.
     */
    private static class SwitchAdapter extends BaseAdapter {

        // State per switch: 1 = switched on, 2 = switched off, 3 = not set
        private Map<Integer, Integer> states = new HashMap<Integer, Integer>();
        private LayoutInflater        inflater = null;

        private SwitchAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        private void loadStates(String silentModes) {
            // All five switches are seeded as "not set", so every row shows up even when the
            // stored string lacks it. The row count equals the map size.
            states.put(0, 3);
            states.put(1, 3);
            states.put(2, 3);
            states.put(3, 3);
            states.put(4, 3);
            // Parsed values override the seeded "not set": true becomes 1 (on), false becomes 2
            // (off).
            Map<Integer, Boolean> silentModeMap = AlarmUtils.parseSilentModes(silentModes);
            for (Map.Entry<Integer, Boolean> entry : silentModeMap.entrySet()) {
                if (entry.getValue()) {
                    states.put(entry.getKey(), 1);
                } else {
                    states.put(entry.getKey(), 2);
                }
            }
        }

        public int getCount() {
            return this.states.size();
        }

        /**
         * Looks the position up as a key in the map and returns its state, not a row object.
         */
        public Object getItem(int key) {
            return this.states.get(key);
        }

        public long getItemId(int key) {
            return key;
        }

        public Map<Integer, Integer> getStates() {
            return this.states;
        }

        /**
         * Renders one switch row by position and key. Rendering also enforces the airplane rule:
         * wifi and bluetooth are reset to "not set" whenever airplane has a value.
         */
        public View getView(final int key, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.view_switch_func_item, null);
                holder.checkOnView = (TextView) convertView.findViewById(R.id.item_check_on);
                holder.checkOffView = (TextView) convertView.findViewById(R.id.item_check_off);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Unboxing requires the key to be in the map; getView must not run before loadStates.
            int itemState = this.states.get(key);

            switch (key) {
                case 0:
                    holder.nameView.setText(DarlingAlarmApp.getInstance().getString(
                            R.string.alarm_mode_airplane));
                    // Whenever airplane is on or off, EditAutoView.setEditble(false) is called;
                    // when it is unset, setEditble(true) is called.
                    if (itemState != 3) {
                        EditAutoView.setEditble(false);
                    } else {
                        EditAutoView.setEditble(true);
                    }
                    break;
                case 1:
                    holder.nameView.setText(DarlingAlarmApp.getInstance().getString(
                            R.string.alarm_mode_wifi));
                    // This reset writes to the map, not only the display, so OK never stores wifi
                    // together with a set airplane. Example: choosing airplane while wifi is on
                    // triggers notifyDataSetChanged, and this redraw clears wifi to 3.
                    if (this.states.get(0) != 3) {
                        this.states.put(key, 3);
                        itemState = 3;
                    }
                    break;
                case 2:
                    holder.nameView.setText(DarlingAlarmApp.getInstance().getString(
                            R.string.alarm_mode_bluetooth));
                    if (this.states.get(0) != 3) {
                        this.states.put(key, 3);
                        itemState = 3;
                    }
                    break;
                case 3:
                    holder.nameView.setText(DarlingAlarmApp.getInstance().getString(
                            R.string.alarm_mode_silent));
                    break;
                case 4:
                    holder.nameView.setText(DarlingAlarmApp.getInstance().getString(
                            R.string.alarm_mode_vibrate));
                    break;
                default:
                    break;
            }

            // Tints both buttons per state: the accent color marks the chosen side (on for 1, off
            // for 2), and state 3 leaves both on the fixed 0xFFD9D9D9 tint with the tertiary text
            // color.
            switch (itemState) {
                case 3:
                    Drawable normalOff = AlarmUtils.tintDrawable(DarlingAlarmApp.getInstance()
                            .getResources().getDrawable(R.drawable.bg_ad_grey_over_rounded_rect),
                            ColorStateList.valueOf(0xFFD9D9D9));
                    holder.checkOffView.setBackgroundDrawable(normalOff);
                    Drawable normalOn = AlarmUtils.tintDrawable(DarlingAlarmApp.getInstance()
                            .getResources().getDrawable(R.drawable.bg_ad_grey_over_rounded_rect),
                            ColorStateList.valueOf(0xFFD9D9D9));
                    holder.checkOnView.setBackgroundDrawable(normalOn);
                    holder.nameView.setTextColor(DarlingAlarmApp.getInstance().getResources()
                            .getColor(R.color.textColorTertiary));
                    break;
                case 1:
                    Drawable disableOff = AlarmUtils.tintDrawable(DarlingAlarmApp.getInstance()
                            .getResources().getDrawable(R.drawable.bg_ad_grey_over_rounded_rect),
                            ColorStateList.valueOf(0xFFD9D9D9));
                    holder.checkOffView.setBackgroundDrawable(disableOff);
                    Drawable enableOn = AlarmUtils.tintDrawable(DarlingAlarmApp.getInstance()
                            .getResources().getDrawable(R.drawable.bg_ad_grey_over_rounded_rect),
                            ColorStateList.valueOf(DarlingAlarmApp.getInstance().getResources()
                                    .getColor(R.color.colorAccent)));
                    holder.checkOnView.setBackgroundDrawable(enableOn);
                    holder.nameView.setTextColor(DarlingAlarmApp.getInstance().getResources()
                            .getColor(R.color.textColorSecondary));
                    break;
                case 2:
                    Drawable enableOff = AlarmUtils.tintDrawable(DarlingAlarmApp.getInstance()
                            .getResources().getDrawable(R.drawable.bg_ad_grey_over_rounded_rect),
                            ColorStateList.valueOf(DarlingAlarmApp.getInstance().getResources()
                                    .getColor(R.color.colorAccent)));
                    holder.checkOffView.setBackgroundDrawable(enableOff);
                    Drawable disableOn = AlarmUtils.tintDrawable(DarlingAlarmApp.getInstance()
                            .getResources().getDrawable(R.drawable.bg_ad_grey_over_rounded_rect),
                            ColorStateList.valueOf(0xFFD9D9D9));
                    holder.checkOnView.setBackgroundDrawable(disableOn);
                    holder.nameView.setTextColor(DarlingAlarmApp.getInstance().getResources()
                            .getColor(R.color.textColorSecondary));
                    break;
                default:
                    break;
            }

            // Listeners are rebuilt on each render and capture this row's key. Tapping "off"
            // toggles between 2 and 3; from state 1 it goes straight to 2.
            holder.checkOffView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    int currentState = states.get(key);
                    int finalState = 0;
                    if (currentState == 2) {
                        finalState = 3;
                        states.put(key, finalState);
                    } else {
                        finalState = 2;
                        states.put(key, finalState);
                    }
                    // Setting wifi or bluetooth clears airplane mode
                    if (states.get(0) != 3
                            && (key == 1 || key == 2)
                            && finalState != 3) {
                        states.put(0, 3);
                    }
                    // Redraws all rows. That lets getView apply the airplane rule and repaint both
                    // buttons.
                    notifyDataSetChanged();
                }
            });

            // Tapping "on" toggles between 1 and 3; from state 2 it goes straight to 1.
            holder.checkOnView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    int currentState = states.get(key);
                    int finalState = 0;
                    if (currentState == 1) {
                        finalState = 3;
                        states.put(key, finalState);
                    } else {
                        finalState = 1;
                        states.put(key, finalState);
                    }
                    // Same rule as the off button: giving wifi or bluetooth a value resets
                    // airplane to "not set".
                    if (states.get(0) != 3
                            && (key == 1 || key == 2)
                            && finalState != 3) {
                        states.put(0, 3);
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        } // end getView

    } // end class SwitchAdapter

} // end class EditFuncSwitchView
