/*
 * Under Robolectric these run in place of DownloadService's methods, so each result stops at the
 * log.
 */
package nativestub;

import com.fennolor.offline.download.DownloadService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * STAND-IN for the engine's native download callbacks (a Robolectric shadow): each is logged.
 */
@Implements(DownloadService.class)
public class ShadowDownloadService extends ShadowService {
    @Implementation
    protected void nativeOnDownloadCallBack(String url, String directory, int result) {
        NativeLog.call("nativeOnDownloadCallBack", url, directory, result);
    }

    @Implementation
    protected void nativeOnAllDownloadCallBack(int result) {
        NativeLog.call("nativeOnAllDownloadCallBack", result);
    }

    @Implementation
    protected void nativeOnDownloadProgressBack(String url, String directory, float progress) {
        NativeLog.call("nativeOnDownloadProgressBack", url, directory, progress);
    }
}
