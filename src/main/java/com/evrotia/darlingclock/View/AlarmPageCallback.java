/*
 * Interface through which the alarm page receives its alarm group list, its fragment, and clock
 * and entrance-animation commands when pages switch.
 */
package com.evrotia.darlingclock.View;

import com.evrotia.darlingclock.activity.fragment.AlarmMainFragment;
import com.evrotia.darlingclock.bean.AlarmGroupBean;

import java.util.List;

/**
 * 闹钟界面和其他页面切换时对应的回调方法
 */
public interface AlarmPageCallback {

    void setAlarms(List<AlarmGroupBean> data);

    void stopClock();

    void startClock();

    void animateEntrance();

    void setFragment(AlarmMainFragment fragment);


}
