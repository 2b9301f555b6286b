// Stand-in for the Facebook sign-in SDK (not rebuilt here): FacebookCallback, the answer to a login.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
