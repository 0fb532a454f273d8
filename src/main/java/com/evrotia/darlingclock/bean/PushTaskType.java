package com.evrotia.darlingclock.bean;

/**
 * 连续推送任务推荐添加的闹钟种类，按推送的先后顺序。The push type is the number reported with the
 * push statistics events; 0 means the alarm type is not one the push task recommends.
 */
public enum PushTaskType {
    WAKEUP(1, AlarmType.WAKEUP),
    SLEEP(2, AlarmType.SLEEP),
    DRINK(3, AlarmType.DRINK),
    EAT(4, AlarmType.EAT),
    EYE(5, AlarmType.EYE),
    RUN(6, AlarmType.RUN),
    SEDENTARY(7, AlarmType.SEDENTARY);

    private final int pushType;
    private final AlarmType alarmType;

    PushTaskType(int pushType, AlarmType alarmType) {
        this.pushType = pushType;
        this.alarmType = alarmType;
    }

    /**
     * Takes the AlarmType's stored value: DRINK's 5 gives push type 3, and a type outside the
     * list, such as TIMER's 19, gives 0.
     */
    public static int getPushTypeByAlarmType(int alarmTypeValue) {
        for (PushTaskType type : values()) {
            if (type.alarmType.getTypeValue() == alarmTypeValue) {
                return type.pushType;
            }
        }
        return 0;
    }
}
