/*
 * Reports the outcome of a custom action: a result string on success, or a message on failure.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKCustomActionCallback {
    void onSuccess(String result);

    void onFailed(String msg);
}
