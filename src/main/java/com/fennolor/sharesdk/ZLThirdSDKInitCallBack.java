/*
 * Reports SDK start-up: a message on success, or a message on failure.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKInitCallBack {
    void onSuccess(String msg);

    void onFailed(String msg);
}
