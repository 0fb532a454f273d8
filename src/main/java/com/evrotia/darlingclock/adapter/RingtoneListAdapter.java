/*
 * Drives an expandable list of ringtone groups, where each child row is either a selectable
 * ringtone or a scan entry. The selected ringtone is tracked by title: bindChild shows the check
 * mark on matching rows, and onClick moves the mark and notifies the listener. Tapping the scan
 * entry puts it into a scanning state, checks storage permission on Android M and later, and runs
 * RingtoneScanner. onScanFinished rebuilds the local group from the saved scan results and
 * replaces group index 2 on the main thread. Code that reads or replaces the local group assumes
 * it is at index 2.
 */
package com.evrotia.darlingclock.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.RingtoneScanner;
import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.darlingclock.View.edit.EditRingToneListView;
import com.evrotia.darlingclock.expandable.adapter.ExpandableBaseAdapter;
import com.evrotia.darlingclock.expandable.holder.ExpandableChildViewHolder;
import com.evrotia.darlingclock.expandable.holder.ExpandableGroupViewHolder;
import com.evrotia.darlingclock.expandable.model.ExpandableItem;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RingtoneListAdapter extends ExpandableBaseAdapter implements View.OnClickListener, RingtoneScanner.RingtoneScanListener {

    /**
     * setExpanded swaps the arrow image to match the group's expanded state.
     */
    public class RingtoneGroupViewHolder extends ExpandableGroupViewHolder {

        public TextView titleView;
        public ImageView collectIcon;

        public RingtoneGroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.edit_ringtone_list_title);
            collectIcon = (ImageView) itemView.findViewById(R.id.edit_ringtone_collect);
        }

        @Override
        public void setExpanded(boolean expanded) {
            if (expanded) {
                collectIcon.setImageResource(R.drawable.ic_edit_rington_pulldown);
            } else {
                collectIcon.setImageResource(R.drawable.ic_edit_rington_pullup);
            }
        }

    }


    public class RingtoneChildViewHolder extends ExpandableChildViewHolder {

        public TextView titleView;
        public TextView descView;
        public View processBar;
        public ImageView selectedIcon;

        public RingtoneChildViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.edit_ringtone_list_item_name);
            descView = (TextView) itemView.findViewById(R.id.edit_ringtone_list_item_des);
            selectedIcon = (ImageView) itemView.findViewById(R.id.edit_ringtone_list_item_selected);
            processBar = itemView.findViewById(R.id.edit_ringtone_list_item_processbar);
        }
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Matching is by title equality, so any rows with the same title all show the check mark.
     */
    private String selectedTitle;
    /**
     * The row currently showing the check mark, set during bind or click; onClick hides its mark
     * before marking the new row.
     */
    private View selectedView;
    /**
     * Must be set before a ringtone row is clicked, because onClick calls it without a null check.
     */
    private EditRingToneListView.OnRingtoneSelectListener listener;

    public void setListener(EditRingToneListView.OnRingtoneSelectListener listener) {
        this.listener = listener;
    }

    public RingtoneListAdapter(Context context, List<RingtoneGroup> data, String currentTitle) {
        super(data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedTitle = currentTitle;
    }

    @Override
    public ExpandableGroupViewHolder inflateGroupViewHolder(ViewGroup parent) {
        return createGroupViewHolder(parent);
    }

    @Override
    public void bindChildViewHolder(ExpandableChildViewHolder viewHolder, int groupPos, Object o) {
        bindChild((RingtoneChildViewHolder) viewHolder, groupPos, o);
    }

    @Override
    public void bindGroupViewHolder(ExpandableGroupViewHolder viewHolder, int groupPos, ExpandableItem data) {
        bindGroup((RingtoneGroupViewHolder) viewHolder, groupPos, data);
    }

    @Override
    public ExpandableChildViewHolder inflateChildViewHolder(ViewGroup parent) {
        return createChildViewHolder(parent);
    }

    public RingtoneGroupViewHolder createGroupViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.edit_ringtone_list_item_parent, parent, false);
        return new RingtoneGroupViewHolder(view);
    }

    public RingtoneChildViewHolder createChildViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.edit_ringtone_list_item_child, parent, false);
        ((RippleRelativeLayout) view).getmEffect().setColor(context.getResources().getColor(R.color.main_button_selected));
        // A single adapter-wide click handler serves every child; it identifies the item through
        // the tag set in bindChild.
        view.setOnClickListener(this);
        return new RingtoneChildViewHolder(view);
    }

    public void bindGroup(RingtoneGroupViewHolder viewHolder, int groupPos, ExpandableItem data) {
        RingtoneGroup group = (RingtoneGroup) data;
        viewHolder.titleView.setText(group.title);
        // The divider is hidden only for the group whose title equals the application-ringtones
        // string.
        if (group.title.equals(context.getResources().getString(R.string.ringtone_application_title))) {
            viewHolder.itemView.findViewById(R.id.edit_ringtone_list_divider).setVisibility(View.GONE);
        } else {
            viewHolder.itemView.findViewById(R.id.edit_ringtone_list_divider).setVisibility(View.VISIBLE);
        }
    }

    public void bindChild(RingtoneChildViewHolder ringtoneChildViewHolder, int groupPos, Object o) {
        RingtoneItem item = (RingtoneItem) o;
        ringtoneChildViewHolder.titleView.setText(item.getTitle());
        if (item.getTitle().equals(context.getResources().getString(R.string.scan_music))) {
            ringtoneChildViewHolder.descView.setVisibility(View.VISIBLE);
            // the local group's last entry is the scan item itself
            int size = getGroups().get(2).getItems().size() - 1;
            String des = context.getResources().getString(R.string.scan_music_des);
            String desc = String.format(des, size);
            ringtoneChildViewHolder.descView.setText(desc);
            ringtoneChildViewHolder.selectedIcon.setVisibility(View.GONE);
            ringtoneChildViewHolder.processBar.setVisibility(View.GONE);
        } else if (item.getTitle().equals(context.getResources().getString(R.string.scan_music_ing))) {
            ringtoneChildViewHolder.descView.setVisibility(View.VISIBLE);
            int size = getGroups().get(2).getItems().size() - 1;
            String des = context.getResources().getString(R.string.scan_music_des);
            String desc = String.format(des, size);
            ringtoneChildViewHolder.descView.setText(desc);
            ringtoneChildViewHolder.selectedIcon.setVisibility(View.GONE);
            ringtoneChildViewHolder.processBar.setVisibility(View.VISIBLE);
        } else {
            ringtoneChildViewHolder.descView.setVisibility(View.GONE);
            ringtoneChildViewHolder.processBar.setVisibility(View.GONE);
            if (item.getTitle().equals(selectedTitle)) {
                ringtoneChildViewHolder.selectedIcon.setVisibility(View.VISIBLE);
                // Recording the row during bind lets a later click clear the mark from the right
                // view.
                selectedView = ringtoneChildViewHolder.itemView;
            } else {
                ringtoneChildViewHolder.selectedIcon.setVisibility(View.GONE);
            }
        }
        // onClick reads this tag, so the row always reports the item it was last bound to.
        ringtoneChildViewHolder.itemView.setTag(item);
    }

    @Override
    public void onClick(View child) {
        RingtoneItem item = (RingtoneItem) child.getTag();
        // Taps are ignored while a scan is in progress.
        if (item.getTitle().equals(context.getResources().getString(R.string.scan_music_ing))) {
            return;
        }
        if (item.getTitle().equals(context.getResources().getString(R.string.scan_music))) {
            // The model title and the visible row are both switched, so a rebind keeps the
            // scanning state.
            String title = context.getResources().getString(R.string.scan_music_ing);
            item.setTitle(title);
            ((TextView) child.findViewById(R.id.edit_ringtone_list_item_name)).setText(title);
            child.findViewById(R.id.edit_ringtone_list_item_processbar).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Without permission, the item is put back into its idle scan state before the
                    // request is made.
                    item.setTitle(context.getResources().getString(R.string.scan_music));
                    ((TextView) child.findViewById(R.id.edit_ringtone_list_item_name)).setText(item.getTitle());
                    child.findViewById(R.id.edit_ringtone_list_item_processbar).setVisibility(View.GONE);
                    // Both branches request WRITE_EXTERNAL_STORAGE with code 115; only the Toast
                    // differs. The context must be an Activity for these casts.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(context, "please give me the permission", Toast.LENGTH_SHORT).show();
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 115);
                    } else {
                        // Request code 115; the scan does not start from this path, and the item
                        // goes back to the scan entry.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 115);
                    }
                } else {
                    // This adapter receives the result through onScanFinished.
                    RingtoneScanner.scanRingtones(context, this);
                }
            } else {
                RingtoneScanner.scanRingtones(context, this);
            }
        } else {
            // The old mark is hidden before the new row is marked, so only one visible row shows
            // the check.
            if (selectedView != null) {
                selectedView.findViewById(R.id.edit_ringtone_list_item_selected).setVisibility(View.GONE);
            }
            child.findViewById(R.id.edit_ringtone_list_item_selected).setVisibility(View.VISIBLE);
            selectedView = child;
            selectedTitle = item.getTitle();
            listener.onRingtoneSelected(context, item.getTitle(), item.getUri());
        }
    }

    @Override
    public void onScanFinished(int resultCode) {
        // resultCode is not checked; the list is always rebuilt from whatever map is stored under
        // "sdcard_ringtone".
        Map<Uri, String> uriStringMap = com.evrotia.darlingclock.Utils.RingtoneScanner.loadMap(context, "sdcard_ringtone");
        // Sized for one more item than the map, leaving room for the scan entry.
        List<RingtoneItem> ringtoneItems = new ArrayList<>(uriStringMap.size() + 1);
        for (Map.Entry<Uri, String> entry : uriStringMap.entrySet()) {
            ringtoneItems.add(new RingtoneItem(entry.getValue(), entry.getKey()));
        }
        // The scan entry is always last and in its idle title, which ends the scanning state; this
        // is why bindChild subtracts one when counting.
        ringtoneItems.add(new RingtoneItem(context.getResources().getString(R.string.scan_music), null));
        final RingtoneGroup group = new RingtoneGroup(true, context.getResources().getString(R.string.ringtone_local_title), ringtoneItems);
        // The list change and its notifications are posted to the main thread, since this
        // callback may run off it.
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                List<? extends ExpandableItem> groups = getGroups();
                // remove(2) followed by add places the new group at index 2 only when there are
                // exactly three groups.
                groups.remove(2);
                ((List) groups).add(group);
                // The group is reported as removed and then inserted, so the list redraws it from
                // the new data.
                RingtoneListAdapter.this.notifyGroupRemoved(2);
                RingtoneListAdapter.this.notifyGroupInserted(2);
            }
        });
    }

}
