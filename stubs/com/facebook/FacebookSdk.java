// Stand-in for the Facebook sign-in SDK (not rebuilt here): FacebookSdk, whose setup has nothing to do offline.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
