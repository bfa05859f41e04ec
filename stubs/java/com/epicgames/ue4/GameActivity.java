/*
 * Setting the content view before FennoLorSDK.init puts its TextView first under
 * android.R.id.content, so views the SDK adds follow it.
 */
package com.epicgames.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennolor.ZLDeepLinkActivity;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.ZLPermissionUtils;

/**
 * STAND-IN for the Unreal engine's GameActivity, which is not rebuilt here. It shows that the game
 * is running and does the part of the game's start-up that the Java side needs: it hands itself
 * to FennoLorSDK, asks for a deep link that is waiting, and forwards permission and activity
 * results to ZLPermissionUtils.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game running");
        setContentView(text);
        FennoLorSDK.init(this);
        ZLDeepLinkActivity.DoDeepLink();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZLPermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZLPermissionUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
