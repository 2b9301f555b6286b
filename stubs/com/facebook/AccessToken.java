// Stand-in for the Facebook sign-in SDK (not rebuilt here): AccessToken, carrying the test profile it was issued for.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    JSONObject getProfile() {
        return profile;
    }
}
