/*
 * Checks two ViewUtil helpers on a GameActivity under Robolectric. One is the device-id reveal,
 * which reacts to a click count by copying the id to the clipboard and showing it in a dialog. The
 * other is the protocol text, which puts two clickable spans into a single TextView.
 */
package com.fennolor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.fennolor.testutil.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

    @Test
    public void tenthClickCopiesTheDeviceIdAndShowsIt() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A fixed ANDROID_ID, so the copied and shown value is known in advance.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);

        // A count of 9 does nothing at all: it returns false, puts nothing on the clipboard and
        // shows no dialog.
        assertFalse(ViewUtil.showAndCopyDeviceId(game, 9));
        assertNull(clipboard.getPrimaryClip());
        assertNull(Views.dialog());

        assertTrue(ViewUtil.showAndCopyDeviceId(game, 10));
        assertEquals("a1b2c3d4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The dialog shows the id with "(copied)" on the line below it.
        assertTrue(Views.texts(Views.dialog().getWindow().getDecorView()).contains("a1b2c3d4\n(copied)"));
    }

    @Test
    public void protocolTextLinksHeadAndBody() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The spans do nothing when clicked; they serve only as markers whose positions in the
        // text are checked.
        ClickableSpan user = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        ClickableSpan policy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        TextView text = new TextView(game);
        ViewUtil.setProtocolText(text, user, policy);

        Spanned shown = (Spanned) text.getText();
        assertEquals("User Agreement and Privacy Policy", shown.toString());
        assertEquals(0, shown.getSpanStart(user));
        // The user span covers 0 to 14, the length of "User Agreement". The policy span ends at
        // 33, the end of the whole text.
        assertEquals("User Agreement".length(), shown.getSpanEnd(user));
        assertEquals(shown.length(), shown.getSpanEnd(policy));
    }
}
