/*
 * Robolectric tests that drive AdSDKApi the way the game does, then check the Unity messages the
 * SDK sends, the dialogs and toasts it shows, the Firebase log lines and the records that
 * SdkServer received. In the messages, the number in parentheses is the ad kind the tests expect:
 * 1 for full-screen position ads, 2 for video, 3 for banner, 4 for native. setUp relaunches the
 * game before each test, but static SDK state lives on between tests, so tests that change it set
 * it back.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        Device.launch();
    }

    // waits for the full-screen ad; the player closes it
    private static void closeAd() {
        // waitFor gives false after its limit, so an ad that never opens fails the test rather
        // than hanging it.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static boolean firebaseGot(String event) {
        // Matches by prefix, so only the start of the logged event text has to agree.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void readyChecksAnswerThroughOnResult() {
        // These variants answer through OnResult with 1 or 0 rather than a return value; position
        // 99 has no ad configured, so it answers 0.
        AdSDKApi.isVideoReadyT("Game");
        assertTrue(Device.received("Game.OnResult(1)"));
        AdSDKApi.isAdReadyT(1, "Position");
        assertTrue(Device.received("Position.OnResult(1)"));
        AdSDKApi.isAdReadyT(99, "Missing");
        assertTrue(Device.received("Missing.OnResult(0)"));
    }

    @Test
    public void showsInterstitialAndVideoAndCountsThePlay() {
        AdSDKApi.ShowWithCallbackName(1, "Game");
        closeAd();
        assertTrue(Device.received("Game.OnSuccess(1)"));
        // One closed ad raises today's play count for position 1 to 1 and clears the ad-playing
        // flag.
        assertEquals(1, PushController.getAdPlayedTimesToDayAtPosition(1));
        assertFalse(DataCenter.getIsADPlaying());

        AdSDKApi.ShowWithCallbackName(-1, "Video");
        closeAd();
        assertTrue(Device.received("Video.OnSuccess(2)"));
        // position -1 measures Video as its conversion target
        assertTrue(Device.waitFor(() -> SdkServer.logs.toString().contains("\"event\":\"convert_success\",\"type\":0,\"position\":-1")));
    }

    @Test
    public void bannerShowsHidesAndResumes() {
        AdSDKApi.ShowBanner(0, false, "Banner");
        assertTrue(Device.received("Banner.OnSuccess(3)"));
        assertTrue(AdSDKApi.HasBannerShow());
        // Height is positive while the banner shows and 0 once it is hidden.
        assertTrue(AdSDKApi.getBannerHeight() > 0);
        AdSDKApi.HideBanner();
        assertFalse(AdSDKApi.HasBannerShow());
        assertEquals(0, AdSDKApi.getBannerHeight());
        // ResumeBanner shows the hidden banner again without a new ShowBanner call.
        AdSDKApi.ResumeBanner();
        assertTrue(AdSDKApi.HasBannerShow());
    }

    @Test
    public void nativeShowsAtItsCornerAndHides() {
        ViewGroup content = AdSDKApi.GetContext().findViewById(android.R.id.content);
        int before = content.getChildCount();
        AdSDKApi.ShowNative(7, 10, 20, 100, Color.rgb(0, 121, 107), "Native"); // the form with a position; VIP uses the other
        assertTrue(Device.received("Native.OnSuccess(4)"));
        // The native ad is the last child added to the content view, and its margins and height
        // come from the arguments.
        TextView view = (TextView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.bottomMargin);
        assertEquals(100, params.height);
        AdSDKApi.HideNative();
        // Hiding removes the view, so the child count returns to its value before the ad.
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void vipSkipsScreenAdsBannerAndNative() {
        // The VIP flag outlives the test, so it is set back to false at the end.
        AdSDKApi.SetIsVip(true);
        assertTrue(AdSDKApi.IsVip());
        AdSDKApi.ShowWithCallbackName(1, "Game");
        // While VIP, each call answers OnVIPSkip with its own ad kind instead of showing anything.
        assertTrue(Device.received("Game.OnVIPSkip(1)"));
        AdSDKApi.ShowBanner(0, false, "Banner");
        assertTrue(Device.received("Banner.OnVIPSkip(3)"));
        AdSDKApi.ShowNative(0, 0, 100, Color.BLACK, "Native");
        assertTrue(Device.received("Native.OnVIPSkip(4)"));
        AdSDKApi.SetIsVip(false);
        assertFalse(AdSDKApi.IsVip());
    }

    @Test
    public void missingConfigAndRateSkipFail() {
        // Position 99 has no config and logs no_advance; position 3 is configured so that its rate
        // skips the ad and logs no_rate. Both answer OnFail.
        AdSDKApi.ShowWithCallbackName(99, "Missing");
        assertTrue(Device.received("Missing.OnFail(1)"));
        assertTrue(firebaseGot("ScreenAdRequest Bundle[{value=no_advance}]"));
        AdSDKApi.ShowWithCallbackName(3, "Skipped");
        assertTrue(Device.received("Skipped.OnFail(1)"));
        assertTrue(firebaseGot("ScreenAdRequest Bundle[{value=no_rate}]"));
    }

    @Test
    public void capReachedGivesOnLimit() {
        assertTrue(AdSDKApi.hasAdType(PushType.AD.value));
        assertFalse(AdSDKApi.isLimit(2, PushType.AD.value));
        // Position 2 allows one ad here: the first call shows and succeeds, and the second answers
        // OnLimit without opening a dialog.
        AdSDKApi.ShowWithCallbackName(2, "Capped");
        closeAd();
        assertTrue(Device.received("Capped.OnSuccess(1)"));
        AdSDKApi.ShowWithCallbackName(2, "Capped");
        assertTrue(Device.received("Capped.OnLimit(1)"));
    }

    @Test
    public void adOfSameTypeStillPlayingGivesOnPlaying() {
        AdSDKApi.ShowWithCallbackName(1, "First");
        // The second call is made only after the playing flag is set, so it finds an ad of the
        // same type still open.
        assertTrue(Device.waitFor(DataCenter::getIsADPlaying));
        AdSDKApi.ShowWithCallbackName(1, "Second");
        assertTrue(Device.received("Second.OnPlaying(1)"));
        closeAd();
        assertTrue(Device.received("First.OnSuccess(1)"));
    }

    @Test
    public void videoPositionFallsBackToAdThenToastsWithinInterval() {
        // The item is shared pool state, so the finally block makes it loaded again for later
        // tests.
        PushItem video = PushPoolManager.findNextPushItem(PushType.Video, ChannelType.Null).mPushItem;
        video.isLoaded = false; // the network has no video filled
        try {
            // With no video loaded, position -1 shows a full-screen ad in its place yet still
            // reports kind 2; a second request within the interval fails and shows the toast.
            AdSDKApi.ShowWithCallbackName(-1, "Video");
            closeAd();
            assertTrue(Device.received("Video.OnSuccess(2)"));
            AdSDKApi.ShowWithCallbackName(-1, "Again");
            assertTrue(Device.received("Again.OnFail(2)"));
            assertEquals("The AD is in preparation", ShadowToast.getTextOfLatestToast());
        } finally {
            video.isLoaded = true;
        }
    }

    @Test
    public void gdprFlagsDefaultAndStore() {
        // Defaults: consent not yet asked and status true; the setters then store both values.
        assertFalse(AdSDKApi.getIsAlreadyGDPR());
        assertTrue(AdSDKApi.getGDPRStatus());
        AdSDKApi.setIsAlreadyGDPR();
        AdSDKApi.setGDPRStatus(false);
        assertTrue(AdSDKApi.getIsAlreadyGDPR());
        assertFalse(AdSDKApi.getGDPRStatus());
    }

    @Test
    public void logMessageLogs() {
        AdSDKApi.logMessage("from the game");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.TAG);
        // The game's text is logged unchanged as the newest record under Logger.TAG.
        assertEquals("from the game", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void shellShowLogIsSentOnceWithTheUid() {
        // The uid is the ANDROID_ID that Device sets, and the flag is cleared once the log is
        // sent.
        assertTrue(Device.waitFor(() -> SdkServer.logs.toString().contains("{\"uid\":\"device-1\",\"event\":\"shell_show\"")));
        assertFalse(AdSDKApi.needSendShellShowLog);
        int shellLogs = 0;
        // Exactly one shell_show record is expected, since later relaunches don't set
        // needSendShellShowLog again.
        for (String log : SdkServer.logs.toArray(new String[0])) {
            shellLogs += log.contains("shell_show") ? 1 : 0;
        }
        assertEquals(1, shellLogs);
    }

    @Test
    public void videoLikeIsSentAfterThreeSuccessesOnTheFirstDay() {
        // VideoLike is absent before each of the first three banner successes and present after
        // the third.
        for (int i = 1; i <= 3; i++) {
            assertFalse(firebaseGot("VideoLike"));
            AdSDKApi.ShowBanner(0, true, "Banner" + i);
            assertTrue(Device.received("Banner" + i + ".OnSuccess(3)"));
        }
        assertTrue(firebaseGot("VideoLike"));
    }
}
