package com.fennolor.sharesdk.signin;

import android.app.Activity;

import com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback;
import com.fennolor.sharesdk.ZLThirdSDKLoginCallback;
import com.fennolor.sharesdk.ZLThirdSDKLogoutCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the third-party platforms' sign-in services (Facebook, Google, VK, Line, ...),
 * which are not rebuilt here. No account is signed in until a test's own call to signIn puts one
 * there; login answers "not signed in" otherwise. Logout signs out; custom actions are refused.
 */
public final class PlatformSignIn {
    private static final Map<Integer, String[]> sAccounts = new HashMap<>();

    private PlatformSignIn() {
    }

    /**
     * For a test: the account the platform's service would sign in.
     */
    public static synchronized void signIn(int platformId, String userId, String token) {
        sAccounts.put(platformId, new String[]{userId, token});
    }

    public static void login(Activity activity, int platformId, ZLThirdSDKLoginCallback callback) {
        String[] account;
        synchronized (PlatformSignIn.class) {
            account = sAccounts.get(platformId);
        }
        if (account == null) {
            callback.onFailed("not signed in");
        } else {
            callback.onSuccess(account[0], account[1], "", "login success");
        }
    }

    public static void logout(Activity activity, int platformId, ZLThirdSDKLogoutCallback callback) {
        synchronized (PlatformSignIn.class) {
            sAccounts.remove(platformId);
        }
        callback.onSuccess("signed out");
    }

    public static void customAction(Activity activity, int platformId, String functionName, Map<String, String> params,
                                    ZLThirdSDKCustomActionCallback callback) {
        callback.onFailed(functionName + " is not available");
    }
}
