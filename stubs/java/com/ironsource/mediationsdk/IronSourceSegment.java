/* STAND-IN for the ironSource mediation SDK 7.x, which no registry here serves: only the members
 * ZLIronSourceAdsManager calls. It has no ad inventory: nothing is ever available or ready, and loads
 * and shows answer through the listeners with an IronSourceError. */
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private String segmentName;
    private int age;
    private String gender;
    private int level;
    private long userCreationDate;
    private double iapTotal;
    private boolean paying;
    private String customKey;
    private String customValue;

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUserCreationDate(long userCreationDate) {
        this.userCreationDate = userCreationDate;
    }

    public void setIAPTotal(double iapTotal) {
        this.iapTotal = iapTotal;
    }

    public void setIsPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * A second call replaces the first pair, whereas the SDK keeps several custom pairs per
     * segment.
     */
    public void setCustom(String key, String value) {
        customKey = key;
        customValue = value;
    }

    @Override
    public String toString() {
        return "segmentName=" + segmentName + " age=" + age + " gender=" + gender + " level=" + level
                + " userCreationDate=" + userCreationDate + " iapTotal=" + iapTotal + " paying=" + paying
                + " custom=" + customKey + ":" + customValue;
    }

}
