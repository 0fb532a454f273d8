// Stand-in for the fwad ad SDK's obfuscated com.jb.commerce.fwad.api.a (an outside SDK no registry
// serves; the name is the one BuySdkInitializer calls): b(...) is FwAdApi.setUserInfo.
package com.jb.commerce.fwad.api;

import android.content.Context;

public class a {

    public static void b(Context context, String buyChannel, int userType, String channel) {
        FwAdApi.setUserInfo(context, buyChannel, userType, channel);
    }
}
