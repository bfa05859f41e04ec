/* STAND-IN for the ironSource mediation SDK 7.x, which no registry here serves: only the members
 * ZLIronSourceAdsManager calls. It has no ad inventory: nothing is ever available or ready, and loads
 * and shows answer through the listeners with an IronSourceError. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    /**
     * Only logs, where the SDK's helper checks each adapter's integration and logs the findings.
     */
    public static void validateIntegration(Activity activity) {
        Log.i("IronSourceStub", "validateIntegration: stand-in SDK, no adapters to check");
    }
}
