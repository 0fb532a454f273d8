// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (Firebase messaging is not
// served to this build): the push registration token. Nothing registers with Firebase here, so
// there is no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token; null, as the app is never registered here. */
    public String getToken() {
        return null;
    }
}
