// Stand-in for the GDPR consent SDK's core com.cs.bd.gdpr.a.a (an outside SDK no registry serves;
// the obfuscated names are the ones the app calls). This stand-in has no consent dialog: no
// user here has a consent decision to make.
package com.cs.bd.gdpr.a;

public class a {

    /** g(): no consent decision is needed. */
    private static final int STATE_NO_DECISION_NEEDED = 0;

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    /** The consent state. */
    public int g() {
        return STATE_NO_DECISION_NEEDED;
    }

    /** Whether the consent policy applies to this user (and so is shown in the settings). */
    public boolean l() {
        return g() != STATE_NO_DECISION_NEEDED;
    }
}
