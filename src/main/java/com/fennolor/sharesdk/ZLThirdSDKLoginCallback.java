/*
 * Reports a login as success with user id, token, extra and message, as failure, or as cancel.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKLoginCallback {
    void onSuccess(String userid, String token, String extra, String msg);

    void onFailed(String msg);

    void onCancel();
}
