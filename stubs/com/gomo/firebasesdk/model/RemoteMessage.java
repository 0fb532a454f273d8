// Stand-in for the push SDK's com.gomo.firebasesdk.model.RemoteMessage (an outside SDK; no registry
// serves it): one push message, its data as key-value pairs.
package com.gomo.firebasesdk.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data, Context context) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
