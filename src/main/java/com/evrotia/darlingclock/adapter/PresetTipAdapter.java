/*
 * Lists alarm-type presets as checkable rows in a RecyclerView, each showing the type's icon, edit
 * title and tip, plus an optional tinted "hot" icon. Tapping a row flips the preset's selected
 * flag in the model and updates the row's background and checkbox. The caller reads its choices
 * back through getPresets, which returns the same list it passed to setPresets.
 */
package com.evrotia.darlingclock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.View.CircleBgImageView;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import java.util.List;

public class PresetTipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * tintColor 0 means no hot icon; selected is changed in place by row clicks.
     */
    public static class PresetTip {

        public PresetTip(AlarmType type, int color) {
            this.type = type;
            this.tintColor = color;
        }

        public AlarmType type;
        public int tintColor = 0;
        public boolean selected = false;
    }

    /**
     * Fully transparent, so unselected rows show no background.
     */
    private int unselectedColor = 0x00000000;
    /**
     * Alpha 0x28 (40 of 255, about 16%) over white, giving selected rows a faint highlight.
     */
    private int selectedColor = 0x28ffffff;
    private Context context;
    private List<PresetTip> presets;

    public PresetTipAdapter(Context context) {
        this.context = context;
    }

    public void setPresets(List<PresetTip> presets) {
        this.presets = presets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PresetTipViewHolder viewHolder;
        switch (viewType) {
            default: {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.preset_tip_item_layout, null);
                // Each row is given a fixed height from a dimension resource, because inflating
                // with a null root drops the layout's own params.
                int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.preset_item_height);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
                viewHolder = new PresetTipViewHolder(layout);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PresetTip preset = getPreset(position);
        // Skips invalid positions and unexpected holder types instead of throwing.
        if (preset == null || holder == null || !(holder instanceof PresetTipViewHolder)) {
            return;
        }
        final PresetTipViewHolder viewHolder = (PresetTipViewHolder) holder;
        AlarmType type = preset.type;
        viewHolder.iconView.setImageResource(type.getIcon());
        viewHolder.iconView.setCircleColor(type.getBGColor());

        // INVISIBLE keeps the icon's space, so titles line up whether or not a preset has a tint.
        if (preset.tintColor == 0) {
            viewHolder.hotIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.hotIcon.setVisibility(View.VISIBLE);
            viewHolder.hotIcon.setColorFilter(preset.tintColor);
        }
        // Applied on every bind so that a recycled holder shows this preset's state rather than
        // the previous one's.
        updateSelection(preset.selected, viewHolder.container, viewHolder.checkBox);

        viewHolder.titleView.setText(type.getEditTile());
        viewHolder.detailView.setText(type.getEditTip());

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is changed first, so the choice survives recycling and can be read
                // from getPresets.
                preset.selected = !preset.selected;
                updateSelection(preset.selected, viewHolder.container, viewHolder.checkBox);
            }
        });
    }

    private void updateSelection(boolean selected, View v, CheckBox c) {
        v.setBackgroundColor(selected ? selectedColor : unselectedColor);
        c.setChecked(selected);
    }

    @Override
    public int getItemViewType(int position) {
        // Constant for every position; onCreateViewHolder ignores the type anyway.
        return 1;
    }

    @Override
    public int getItemCount() {
        return presets != null ? presets.size() : 0;
    }

    public List<PresetTip> getPresets() {
        return presets;
    }

    private PresetTip getPreset(int position) {
        // Returns null for a null list or an index outside 0..size-1.
        if (presets == null || position >= presets.size() || position < 0) {
            return null;
        }
        return presets.get(position);
    }

    public class PresetTipViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView detailView;
        public CircleBgImageView iconView;
        public ViewGroup container;
        public ImageView hotIcon;
        public CheckBox checkBox;

        public PresetTipViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView;
            titleView = (TextView) container.findViewById(R.id.title);
            detailView = (TextView) container.findViewById(R.id.detail);
            iconView = (CircleBgImageView) container.findViewById(R.id.icon);
            hotIcon = (ImageView) container.findViewById(R.id.hot_icon);
            checkBox = (CheckBox) container.findViewById(R.id.checkbox);
        }
    }

}
