/*
 * Base for the alarm edit rows: each row inflates one shared layout and fills the title icon,
 * function area, title text and content through four hooks that subclasses implement. bind stores
 * the activity, the group and the alarm list, inflates the layout once, then runs the hooks in the
 * fixed order icon, function, title, content. setEditIndex and setEnalble must be called before
 * bind, because the hooks and the disabled handling read them during it. Every view getter
 * searches the inflated root, so the getters only work after bind.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrotia.darlingclock.View.RippleRelativeLayout;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import java.util.List;

public abstract class EditBaseView extends LinearLayout {

    private View rootView = null;
    LayoutInflater inflater = null;
    View extraView = null;// 额外的子View
    public AlarmGroupBean alarmGroup = null;
    public List<Alarm> alarms = null;
    public Activity activity = null;
    public int editIndex = 0;
    public boolean enabled = true;// Edit组件是否可用
    AlarmType alarmType = null;

    public EditBaseView(Context context) {
        super(context);
    }

    public EditBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The root is created and added only once, so a second bind reuses the same views. It is
     * inflated without a parent, so the layout's own root layout attributes are not applied.
     */
    private void inflateRoot() {
        if (inflater == null) {
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.edit_base_layout, null);
            addView(rootView);
        }
    }

    /**
     * 绑定数据
     * @param activity 所属的Activity
     * @param alarmGroup 关联的闹钟
     * @param alarms 闹钟对象集合
     */
    public void bind(Activity activity, AlarmGroupBean alarmGroup, List<Alarm> alarms) {
        this.alarmGroup = alarmGroup;
        this.alarms = alarms;
        this.activity = activity;
        inflateRoot();
        initAll();
        // A disabled row hides its function area, and also the line under the title unless the
        // group's first alarm is of type MATCH. This reads alarmGroup.alarms, so alarmGroup must
        // not be null here.
        if (!enabled) {
            if (alarmGroup.alarms.size() > 0) {
                if (alarmGroup.alarms.get(0).alarmBean.getAlarmType().getTypeValue() != AlarmType.MATCH
                        .getTypeValue()) {
                    getTitleBottomLine().setVisibility(View.GONE);
                }
            }
            getFuncIconView().setVisibility(View.GONE);
        }
        // alarmType is taken after the hooks have run, so inside them it still holds the value
        // from an earlier bind, or null on the first one.
        if(alarms != null && alarms.size() !=0) {
            alarmType = this.alarms.get(0).alarmBean.getAlarmType();
        }
    }

    public void setEditIndex(int editIndex) {
        this.editIndex = editIndex;
    }

    public void setEnalble(boolean enable) {
        this.enabled = enable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Assumes a parent has already set layout params, then forces full width, content height
        // and vertical stacking.
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setOrientation(VERTICAL);
    }

    private void initAll() {
        initTitleIcon();
        initFuncIcon();
        initTitleText();
        initContent();
    }

    View getTitleIconView() {
        return rootView.findViewById(R.id.edit_base_icon);
    }

    View getTitleEditView() {
        return rootView.findViewById(R.id.edit_base_title);
    }

    View getTitleTextView() {
        return rootView.findViewById(R.id.edit_base_title_txt);

    }

    View getTitleSubIconView() {
        return rootView.findViewById(R.id.edit_textIcon);
    }

    View getFuncIconView() {
        return rootView.findViewById(R.id.edit_base_func_describe_layout);
    }

    View getContentLayout() {
        return rootView.findViewById(R.id.edit_base_content);
    }

    View getTitleLayout() {
        return rootView.findViewById(R.id.edit_base_title_layout);
    }

    /**
     * Returns quietly before bind. Otherwise the title layout must be a RippleRelativeLayout; its
     * ripple gets the selected-button color, and the plain label replaces the edit field.
     */
    void setTitleLayoutClickListner(View.OnClickListener l) {
        if (rootView == null) {
            return;
        }
        RippleRelativeLayout  relativeLayout = (RippleRelativeLayout) getTitleLayout();
        relativeLayout.getmEffect().setColor(getContext().getResources().getColor(R.color.main_button_selected));
        getTitleEditView().setVisibility(View.GONE);
        getTitleTextView().setVisibility(View.VISIBLE);
        getTitleLayout().setOnClickListener(l);
    }

    abstract void initTitleIcon();

    abstract void initTitleText();

    abstract void initContent();

    abstract void initFuncIcon();

    /**
     * 获取Title下面的横线View
     */
    public View getTitleBottomLine() {
        return rootView.findViewById(R.id.edit_base_title_bottom_line);
    }
    
    /**
     * 返回编辑的标题输入框后面的功能图标
     */
    public View getEditTextFunctionIcon() {
        return rootView.findViewById(R.id.edit_base_functon_icon);
    }
}
