// Stand-in for the GDPR consent SDK's com.cs.bd.gdpr.core.GdprCallbacks (an outside SDK no registry
// serves): its callbacks.
package com.cs.bd.gdpr.core;

public class GdprCallbacks {

    /** Told whether the user has a consent decision to make. */
    public interface DecideListener {
        void onDecide(boolean hasDecide);
    }
}
