package com.evrotia.darlingclock.event;

/**
 * An action posted on the default EventBus, told apart by its type.
 */
public class ActionEvent {

    /**
     * The consent button on the permission screen was pressed.
     */
    public static final int TYPE_CONSENT_GIVEN = 1001;

    /**
     * Compared against the TYPE_ constants; the constructor accepts any int without checking it.
     */
    private final int type;

    public ActionEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
