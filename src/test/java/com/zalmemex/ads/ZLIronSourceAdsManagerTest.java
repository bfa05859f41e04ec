package com.zalmemex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.epicgames.ue4.GameActivity;
import com.fennolor.testutil.Device;
import com.fennolor.testutil.Maps;
import com.fennolor.testutil.Views;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ZLIronSourceAdsManagerTest {
    /**
     * Each event is stored as its type plus a TreeMap of its fields, so keys print sorted and the
     * strings stay stable.
     */
    private final List<String> events = new ArrayList<>();
    private GameActivity game;
    private ZLIronSourceAdsManager ads;

    @Before
    public void setUp() throws Exception {
        Views.clearStatics(ZLIronSourceAdsManager.class, "single");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ads = ZLIronSourceAdsManager.getInstance(game);
    }

    /**
     * What the ad SDK was told, newest last.
     */
    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        ShadowLog.getLogsForTag("IronSourceStub").forEach(item -> calls.add(item.msg));
        return calls;
    }

    @Test
    public void initListenAndShowEachType() {
        ads.init(game);
        // The first interstitial is preloaded on init's own thread, right after the SDK starts.
        assertTrue(Device.waitFor(() -> sdkCalls().containsAll(List.of("init placeholder-app-key", "loadInterstitial"))));

        ads.setAdsListener(game, (type, map) -> events.add(type + " " + new TreeMap<>(map)));
        ViewGroup content = game.findViewById(android.R.id.content);
        // The banner layout is appended to the content view after GameActivity's TextView, so it
        // is the last child.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof IronSourceBannerLayout);

        ads.showAds(ZLIronSourceAdsManager.REWARDED_VIDEO, "home");
        ads.showAds(ZLIronSourceAdsManager.INTERSTITIAL, "level");
        ads.showAds(ZLIronSourceAdsManager.OFFER_WALL, "wall");
        ads.showAds(ZLIronSourceAdsManager.BANNER, "bottom");
        String noFill = "errorCode=509, errorMessage=No ads to show (stand-in SDK has no inventory), state=-1}";
        // The events are checked with no wait, so each listener call has already happened by the
        // time its showAds call returns.
        assertEquals(List.of("RewardedVideo {available=false, state=2}",
                "Interstitial {" + noFill,
                "OfferWall {available=false, state=0}",
                "Banner {" + noFill), events);
    }

    @Test
    public void segmentKeepsOnlyExactFemaleAndFalseAndDefaultsNumbers() {
        // Only exact lowercase values count: "FEMALE" gives male and "False" gives paying true.
        // "old" and the missing level and creation date all become 1, the missing iapTotal becomes
        // 1.0, and the missing custom pair becomes null:null.
        ads.advancedSettings("setSegment", Maps.of("segmentName", "vip", "gender", "FEMALE", "paying", "False",
                "age", "old"), null);
        ads.advancedSettings("setSegment", Maps.of("segmentName", "vip", "gender", "female", "paying", "false",
                "age", "25", "level", "7", "iapTotal", "9.5", "userCreationDate", "1700000000", "customKey", "k",
                "customValue", "v"), null);
        List<String> calls = sdkCalls();
        assertTrue(calls.contains("setSegment segmentName=vip age=1 gender=male level=1 userCreationDate=1 "
                + "iapTotal=1.0 paying=true custom=null:null"));
        // The second call is the last SDK call logged, and every value given passes through
        // unchanged.
        assertEquals("setSegment segmentName=vip age=25 gender=female level=7 userCreationDate=1700000000 "
                + "iapTotal=9.5 paying=false custom=k:v", calls.get(calls.size() - 1));
    }

    @Test
    public void consentIsOffOnlyForExactlyFalse() {
        // "FALSE" and a missing consent both leave consent on; only "false" turns it off.
        ads.advancedSettings("setConsent", Maps.of("consent", "FALSE"), null);
        ads.advancedSettings("setConsent", Maps.of(), null);
        ads.advancedSettings("setConsent", Maps.of("consent", "false"), null);
        List<String> calls = sdkCalls();
        // Only the last three calls are compared, so calls logged earlier during setUp do not
        // matter.
        assertEquals(List.of("setConsent true", "setConsent true", "setConsent false"), calls.subList(calls.size() - 3, calls.size()));
    }

    @Test
    public void customActionsAnswerJson() {
        // An empty placementName gives an errorMsg object instead of an answer.
        assertEquals("{\"errorMsg\":\"placementName is empty\"}", ads.customAction("isRewardedVideoPlacementCapped", Maps.of()));
        assertEquals("{\"isAvailable\":false}", ads.customAction("isBannerPlacementCapped", Maps.of("placementName", "bottom")));
        assertEquals("{\"errorMsg\":\"The placementName advertisement does not exist on the IronSource platform\"}",
                ads.customAction("getRewardedVideoPlacementInfo", Maps.of("placementName", "home")));
        // Here isAvailable is the string "true", while isBannerPlacementCapped above returns a
        // JSON boolean.
        assertEquals("{\"isAvailable\":\"true\"}", ads.customAction("isAdsAvailable", Maps.of("adsType", "Banner")));
        assertEquals("{\"isAvailable\":\"false\"}", ads.customAction("isAdsAvailable", Maps.of("adsType", "Interstitial")));
        assertEquals("{\"errorMsg\":\"userId is empty\"}", ads.customAction("setDynamicUserId", Maps.of("userId", "")));
        // An unknown action gives null, not JSON.
        assertNull(ads.customAction("launchRocket", Maps.of()));
    }
}
