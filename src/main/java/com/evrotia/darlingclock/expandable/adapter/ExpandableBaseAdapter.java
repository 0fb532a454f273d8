package com.evrotia.darlingclock.expandable.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.darlingclock.expandable.holder.ExpandableChildViewHolder;
import com.evrotia.darlingclock.expandable.holder.ExpandableGroupViewHolder;
import com.evrotia.darlingclock.expandable.model.ExpandableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each a header row followed, while the group is open, by one row per child.
 * Tapping a header opens or closes its group. A group whose children are local starts open.
 * <p>
 * The rows each group shows are remembered, so a caller that replaces a group in the list can
 * tell the list with {@link #notifyGroupRemoved(int)} and {@link #notifyGroupInserted(int)}
 * afterwards; notifyDataSetChanged recounts everything.
 */
public abstract class ExpandableBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    private final List<? extends ExpandableItem> groups;
    private final List<Boolean> expanded = new ArrayList<>();
    /** Rows each group shows, as last told to the list. */
    private final List<Integer> rowCounts = new ArrayList<>();

    public ExpandableBaseAdapter(List<? extends ExpandableItem> groups) {
        this.groups = groups;
        recount();
        // Only a full notifyDataSetChanged rebuilds the counts. Range notifications do not, so
        // rowCounts must be kept in step by the notifyGroup methods.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                recount();
            }
        });
    }

    public abstract ExpandableGroupViewHolder inflateGroupViewHolder(ViewGroup parent);

    public abstract ExpandableChildViewHolder inflateChildViewHolder(ViewGroup parent);

    public abstract void bindGroupViewHolder(ExpandableGroupViewHolder viewHolder, int groupPos, ExpandableItem data);

    public abstract void bindChildViewHolder(ExpandableChildViewHolder viewHolder, int groupPos, Object child);

    /**
     * The groups as stored, not a copy.
     */
    public List<? extends ExpandableItem> getGroups() {
        return groups;
    }

    /**
     * Tells the list that the group at this index was taken out of the groups.
     */
    public void notifyGroupRemoved(int groupPos) {
        int start = getGroupStart(groupPos);
        // Works after the group has left the list, because start and count come from rowCounts,
        // not from groups.
        int count = rowCounts.remove(groupPos);
        expanded.remove(groupPos);
        notifyItemRangeRemoved(start, count);
    }

    /**
     * Tells the list that a group was put in the groups at this index.
     */
    public void notifyGroupInserted(int groupPos) {
        // The group must already be in the list at groupPos. It opens or stays closed like any new
        // group.
        boolean open = groups.get(groupPos).isLocal();
        expanded.add(groupPos, open);
        int count = countRows(groupPos, open);
        rowCounts.add(groupPos, count);
        notifyItemRangeInserted(getGroupStart(groupPos), count);
    }

    @Override
    public int getItemCount() {
        // Counted from rowCounts, so the total always matches what the list was last told.
        int count = 0;
        for (int rows : rowCounts) {
            count += rows;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A negative child index means the row is the group's header.
        return findChild(position, findGroup(position)) < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return inflateChildViewHolder(parent);
        }
        final ExpandableGroupViewHolder holder = inflateGroupViewHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The holder has no position while it is being removed or before layout. Such taps
                // are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    toggleGroup(findGroup(position), holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int groupPos = findGroup(position);
        int childPos = findChild(position, groupPos);
        if (childPos < 0) {
            ExpandableGroupViewHolder groupHolder = (ExpandableGroupViewHolder) holder;
            bindGroupViewHolder(groupHolder, groupPos, groups.get(groupPos));
            groupHolder.setExpanded(expanded.get(groupPos));
        } else {
            bindChildViewHolder((ExpandableChildViewHolder) holder, groupPos,
                    groups.get(groupPos).getItems().get(childPos));
        }
    }

    private void toggleGroup(int groupPos, ExpandableGroupViewHolder holder) {
        boolean open = !expanded.get(groupPos);
        int childStart = getGroupStart(groupPos) + 1;
        // With rowCounts [1,4] and group 0 holding 3 items, opening group 0 inserts rows 1 to 3,
        // and its count becomes 4.
        int children = open ? countRows(groupPos, true) - 1 : rowCounts.get(groupPos) - 1;
        expanded.set(groupPos, open);
        // The count is updated before notifying, so getItemCount already matches when the list
        // asks.
        rowCounts.set(groupPos, open ? 1 + children : 1);
        if (open) {
            notifyItemRangeInserted(childStart, children);
        } else {
            notifyItemRangeRemoved(childStart, children);
        }
        holder.setExpanded(open);
    }

    /**
     * Rebuilds the row counts from the groups; groups keep their open state by index.
     */
    private void recount() {
        // Open states follow the index, not the group. After groups shift, a group takes the state
        // of whichever group was at its index.
        while (expanded.size() > groups.size()) {
            expanded.remove(expanded.size() - 1);
        }
        for (int i = expanded.size(); i < groups.size(); i++) {
            expanded.add(groups.get(i).isLocal());
        }
        rowCounts.clear();
        for (int i = 0; i < groups.size(); i++) {
            rowCounts.add(countRows(i, expanded.get(i)));
        }
    }

    private int countRows(int groupPos, boolean open) {
        List<?> items = groups.get(groupPos).getItems();
        // A null child list counts as no children, so the group shows only its header.
        return 1 + (open && items != null ? items.size() : 0);
    }

    private int getGroupStart(int groupPos) {
        int start = 0;
        for (int i = 0; i < groupPos; i++) {
            start += rowCounts.get(i);
        }
        return start;
    }

    private int findGroup(int position) {
        int start = 0;
        for (int i = 0; i < rowCounts.size(); i++) {
            // With rowCounts [1,4,1], position 0 is group 0, positions 1 to 4 are group 1, and
            // position 5 is group 2.
            if (position < start + rowCounts.get(i)) {
                return i;
            }
            start += rowCounts.get(i);
        }
        return -1;
    }

    /**
     * The child index of a row inside its group, or -1 for the group's header.
     */
    private int findChild(int position, int groupPos) {
        // With rowCounts [1,4], position 3 lies in group 1, which starts at 1, so it is child 3 -
        // 1 - 1 = 1.
        return position - getGroupStart(groupPos) - 1;
    }
}
