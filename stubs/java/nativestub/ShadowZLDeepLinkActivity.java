package nativestub;

import com.fennolor.ZLDeepLinkActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * STAND-IN for the engine's native deep-link entry (a Robolectric shadow): each link is logged.
 */
@Implements(ZLDeepLinkActivity.class)
public class ShadowZLDeepLinkActivity extends ShadowActivity {
    @Implementation
    protected static void onDeepLink(String url) {
        NativeLog.call("onDeepLink", url);
    }
}
