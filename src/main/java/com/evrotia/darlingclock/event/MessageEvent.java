package com.evrotia.darlingclock.event;

/**
 * Posted when the user comes back from the locker's message list to its main page.
 */
public class MessageEvent {
}
