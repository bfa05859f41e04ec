/* STAND-IN for the ironSource mediation SDK 7.x, which no registry here serves: only the members
 * ZLIronSourceAdsManager calls. It has no ad inventory: nothing is ever available or ready, and loads
 * and shows answer through the listeners with an IronSourceError. */
package com.ironsource.adapters.supersonicads;

import android.util.Log;

import java.util.Map;

public class SupersonicConfig {
    private static final SupersonicConfig sConfig = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return sConfig;
    }

    /**
     * Only logs the map, where the SDK's SupersonicConfig keeps these parameters for offerwall
     * requests.
     */
    public void setOfferwallCustomParams(Map<String, String> params) {
        Log.i("IronSourceStub", "setOfferwallCustomParams " + params);
    }

    public void setClientSideCallbacks(boolean clientSide) {
        Log.i("IronSourceStub", "setClientSideCallbacks " + clientSide);
    }
}
