package com.go.news.entity;

import java.util.UUID;

/**
 * Id of the current session, made once per process start; statistics carry it so that the events
 * of one session can be grouped.
 */
public class SessionInfo {

    /**
     * Made once, when the class loads, so it is the same for the whole process. The dashes are
     * removed, leaving 32 hex characters.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString().replace("-", "");

    public static String getSessionId() {
        return SESSION_ID;
    }
}
