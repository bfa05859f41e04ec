/*
 * Reports a logout: a message on success, or a message on failure.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKLogoutCallback {
    void onSuccess(String msg);

    void onFailed(String msg);
}
