/*
 * Checks ZLDeepLinkActivity's two paths for a VIEW link. Before the game is up, the link is held
 * until the game asks for it with DoDeepLink. Afterwards, the link is passed to native code at
 * once. Each launch is expected to start GameActivity with the launch's extras and then finish
 * itself.
 */
package com.fennolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.fennolor.testutil.Natives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZLDeepLinkActivityTest {

    private ActivityController<ZLDeepLinkActivity> launch(String link) {
        // The extra lets the test check that the started game activity receives the launch's
        // extras.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("from", "mail");
        return Robolectric.buildActivity(ZLDeepLinkActivity.class, intent).create();
    }

    @Test
    public void firstLaunchStartsTheGameAndLaterLaunchHandsTheLinkAtOnce() {
        ZLDeepLinkActivity first = launch("fennolor://open?room=1").get();
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("mail", started.getStringExtra("from"));
        assertTrue(first.isFinishing());
        // No native call yet, because the link is waiting for the game to ask for it.
        assertEquals(Collections.emptyList(), Natives.calls());

        // The game asks for the waiting link once it is up, and gets it only once.
        ZLDeepLinkActivity.DoDeepLink();
        ZLDeepLinkActivity.DoDeepLink();
        assertEquals(Collections.singletonList("onDeepLink[fennolor://open?room=1]"), Natives.calls());

        // No DoDeepLink call comes before this launch, yet room=2 is expected to reach native code
        // right after room=1.
        ZLDeepLinkActivity later = launch("fennolor://open?room=2").get();
        assertEquals(GameActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("onDeepLink[fennolor://open?room=1]", "onDeepLink[fennolor://open?room=2]"), Natives.calls());
    }
}
