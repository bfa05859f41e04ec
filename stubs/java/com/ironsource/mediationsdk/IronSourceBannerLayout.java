/* STAND-IN for the ironSource mediation SDK 7.x, which no registry here serves: only the members
 * ZLIronSourceAdsManager calls. It has no ad inventory: nothing is ever available or ready, and loads
 * and shows answer through the listeners with an IronSourceError. */
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * An empty FrameLayout: no ad view is ever added to it, unlike the SDK's banner layout.
 */
public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;

    public IronSourceBannerLayout(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
