package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.goclockex.R;

import java.util.List;

/**
 * Single-choice list for the edit and settings dialogs: one row per text, the selected row marked
 * by a check drawable at its end. A tap selects the row and reports it.
 */
public class EditRadioListView extends LinearLayout {

    public interface OnRadioSelectListener {
        void onSelected(String content, int which);
    }

    private OnRadioSelectListener listener;
    private int mCheckDrawableInt = R.drawable.edit_radio_drawable;
    private boolean isShowCheckBox = true;
    private List<String> items;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;

    public EditRadioListView(Context context) {
        super(context);
        init();
    }

    public EditRadioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setPadding(0, DrawUtils.dip2px(16), 0, DrawUtils.dip2px(8));
    }

    /**
     * @param selected the text of the row shown as selected; null or a text not in the list
     *                 selects none
     */
    public void setItems(List<String> items, String selected) {
        this.items = items;
        // Matching uses equals(), so with duplicate texts the first one is selected.
        this.selectedIndex = (items == null || selected == null) ? -1 : items.indexOf(selected);
        buildRows();
    }

    /**
     * A drawable with a checked state: a StateListDrawable shows its android:state_checked item
     * on the selected row.
     */
    public void setmCheckDrawableInt(int drawableRes) {
        this.mCheckDrawableInt = drawableRes;
        buildRows();
    }

    /**
     * Without the check mark the list is a plain menu of choices.
     */
    public void setIsShowCheckBox(boolean show) {
        this.isShowCheckBox = show;
        buildRows();
    }

    public void setOnRadioSelectListener(OnRadioSelectListener listener) {
        this.listener = listener;
    }

    private void buildRows() {
        // Every setter and every tap rebuilds all rows; no views are reused.
        removeAllViews();
        if (items == null) {
            return;
        }
        int rowHeight = DrawUtils.dip2px(48);
        int padding = DrawUtils.dip2px(24);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setText(items.get(i));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setSingleLine();
            boolean checked = i == selectedIndex;
            row.setTextColor(getResources().getColor(checked ? R.color.colorAccent : R.color.textColorPrimary));
            if (isShowCheckBox) {
                // mutate() keeps this row's state change from reaching other rows that share the
                // same drawable state.
                Drawable check = getResources().getDrawable(mCheckDrawableInt).mutate();
                // An empty state set means unchecked.
                check.setState(checked ? new int[]{android.R.attr.state_checked} : new int[]{});
                // The picked state's own drawable, since the row would reset a stateful one to
                // its own (never checked) state.
                row.setCompoundDrawablesWithIntrinsicBounds(null, null, check.getCurrent(), null);
                row.setCompoundDrawablePadding(padding);
            }
            row.setBackgroundResource(R.drawable.edit_radio_item_background);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check mark moves before the listener runs, so a listener that closes the
                    // dialog does so after the list is already updated.
                    selectedIndex = index;
                    buildRows();
                    if (listener != null) {
                        listener.onSelected(items.get(index), index);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
    }
}
