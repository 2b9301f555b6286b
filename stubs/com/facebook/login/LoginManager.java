// Stand-in for the Facebook sign-in SDK (not rebuilt here): LoginManager; a login is cancelled unless a test has set a profile with setTestProfile.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;
    private static JSONObject testProfile;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * For tests only: the profile the next logins sign in as (fields id, first_name, last_name,
     * name, link, email). null clears it, and logins are cancelled again.
     */
    public static synchronized void setTestProfile(JSONObject profile) {
        testProfile = profile;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Answers the most recently registered callback on the main thread: onSuccess with a token
     * for the test profile when one is set, otherwise onCancel.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final JSONObject profile = copyOfTestProfile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (profile == null) {
                    target.onCancel();
                } else {
                    target.onSuccess(new LoginResult(new AccessToken(profile)));
                }
            }
        });
    }

    private static synchronized JSONObject copyOfTestProfile() {
        if (testProfile == null) {
            return null;
        }
        try {
            return new JSONObject(testProfile.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
