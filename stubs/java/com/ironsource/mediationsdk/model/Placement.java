/* STAND-IN for the ironSource mediation SDK 7.x, which no registry here serves: only the members
 * ZLIronSourceAdsManager calls. It has no ad inventory: nothing is ever available or ready, and loads
 * and shows answer through the listeners with an IronSourceError. */
package com.ironsource.mediationsdk.model;

/**
 * No code sets these fields, so every getter gives null or 0, unlike the SDK's configured
 * placements.
 */
public class Placement {
    private int placementId;
    private String placementName;
    private String rewardName;
    private int rewardAmount;

    public int getPlacementId() {
        return placementId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
