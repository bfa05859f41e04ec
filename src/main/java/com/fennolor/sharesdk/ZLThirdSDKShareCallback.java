/*
 * Receives the result of one share: success with a message, failure with a message, or
 * cancellation.
 */
package com.fennolor.sharesdk;

public interface ZLThirdSDKShareCallback {
    void onSuccess(String msg);

    /**
     * A message holding "not installed" means the platform's app is missing.
     */
    void onFailed(String msg);

    void onCancel();
}
