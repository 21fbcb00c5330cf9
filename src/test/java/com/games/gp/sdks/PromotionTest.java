/*
 * Checks the game-promotion side of AdSDKApi against the promoted games that the launched device
 * loads from SdkServer's files. It covers which games GetPushData returns, how onlyOne rotates
 * through them, how clicks and shows are logged to the server, and the app wall dialog. A game
 * counts as installed once its package is added through Robolectric's package manager shadow.
 * Tests that replace or add push data restore it in finally, so later tests see the loaded list.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    @Before
    public void setUp() throws Exception {
        Device.launch();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // After this, the shadow package manager reports the package as installed, and the tests
        // expect GetPushData to leave that game out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static List<Integer> ids(boolean onlyOne) {
        List<Integer> ids = new ArrayList<Integer>();
        for (GameShowData data : AdSDKApi.GetPushData(onlyOne, 1)) {
            // Only ids are kept, so results compare by value with List.of.
            ids.add(data.id);
        }
        return ids;
    }

    private static boolean serverGot(String text) {
        // Logs arrive on the server's threads, so the check waits on the text of the whole log
        // list rather than reading it once.
        return Device.waitFor(() -> SdkServer.logs.toString().contains(text));
    }

    @Test
    public void pushDataLeavesOutGamesWithoutIconOrInstalled() throws Exception {
        // game 12's icon is missing on the server
        assertEquals(List.of(5, 8, 9), ids(false));
        // The two replaceFirst calls cut the array text down to its first object. For "[{a},{b}]",
        // the first gives "{a},{b}]" and the second replaces everything from the first "}," with
        // "}", giving "{a}". This holds only while the first object has no nested "},".
        JSONObject first = new JSONObject(AdSDKApi.GetPushDataJson(false, 1).replaceFirst("^\\[", "").replaceFirst("},.*", "}"));
        assertEquals("Puzzle Land", first.getString("name"));
        assertTrue(first.getString("iconPath").endsWith(".png"));
        // game 5's package name carries a referrer
        install("com.example.puzzle");
        // Game 5 drops once com.example.puzzle is installed, although its stored package name has
        // a referrer appended, so the installed check compares the bare name.
        assertEquals(List.of(8, 9), ids(false));
        install("com.example.tower");
        install("com.example.farm");
        // With all three games installed, the JSON is an empty array, not null.
        assertEquals("[]", AdSDKApi.GetPushDataJson(false, 1));
        assertTrue(serverGot("\"event\":\"gp_promote_request\""));
    }

    @Test
    public void onlyOneRotatesAndWrapsPastTheLast() {
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            // Four onlyOne calls over three games: the first three must be the three games in some
            // order, and the fourth must repeat the first, showing the rotation wraps.
            seen.addAll(ids(true));
        }
        List<Integer> firstThree = new ArrayList<Integer>(seen.subList(0, 3));
        Collections.sort(firstThree);
        assertEquals(List.of(5, 8, 9), firstThree);
        assertEquals(seen.get(0), seen.get(3));
    }

    @Test
    public void setInnerPushDatasReplacesAndIgnoresEmpty() throws Exception {
        List<GameShowData> loaded = new ArrayList<GameShowData>(AdSDKApi.GetPushData(false, 1));
        try {
            // The second loaded game (id 8) replaces the list. The empty list that follows must
            // leave it in place, so only 8 remains.
            AdSDKApi.SetInnerPushDatas(List.of(loaded.get(1)));
            AdSDKApi.SetInnerPushDatas(new ArrayList<GameShowData>());
            assertEquals(List.of(8), ids(false));
        } finally {
            // Puts the loaded games back for the tests that follow.
            AdSDKApi.SetInnerPushDatas(loaded);
        }
    }

    @Test
    public void callPushEventOpensStorePageOrWebPageAndLogs() {
        // The second argument is logged as position 2. Game 5 opens its market page with the Play
        // store app as target; game 8 opens a web page. Each click logs gp_promote_click, with
        // extra gp or web.
        AdSDKApi.CallPushEvent(5, 2);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.puzzle", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        AdSDKApi.CallPushEvent(8, 2);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://games.example.com/tower", web.getDataString());
        assertTrue(serverGot("\"event\":\"gp_promote_click\",\"type\":0,\"position\":2,\"extra\":\"gp\""));
        assertTrue(serverGot("\"event\":\"gp_promote_click\",\"type\":0,\"position\":2,\"extra\":\"web\""));
    }

    @Test
    public void sendGamePromotionLogReachesTheServer() {
        AdSDKApi.SendGamePromotionLog(4, "9");
        assertTrue(serverGot("\"event\":\"gp_promote_show\",\"type\":0,\"position\":4,\"extra\":\"9\""));
    }

    @Test
    public void addPushDataFeedsTheAppWall() throws Exception {
        assertTrue(AdSDKApi.canAppWallShow());
        // A game built from JSON with only an id and a name. The finally removes it through the
        // list getAllPushDatas returns.
        GameShowData extra = new GameShowData(new JSONObject("{\"id\":20,\"name\":\"Extra\"}"));
        AdSDKApi.addPushData(extra);
        try {
            assertTrue(AdSDKApi.getAllPushDatas().contains(extra));
        } finally {
            AdSDKApi.getAllPushDatas().remove(extra);
        }
    }

    @Test
    public void appWallShowsTipAndGamesAndOpensOne() {
        // The %d takes 50, giving the tip text checked below. The template is reset to empty
        // afterwards.
        AdSDKApi.setRewardTipTemplate("Get %d gems for each game", 50);
        try {
            AdSDKApi.showAppWall();
            assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            // The dialog content holds a ScrollView whose LinearLayout lists the tip first, then
            // one TextView per game.
            LinearLayout list = (LinearLayout) ((ScrollView) content.getChildAt(0)).getChildAt(0);
            assertEquals("Get 50 gems for each game", ((TextView) list.getChildAt(0)).getText().toString());
            // the wall lists every game that was loaded, icon or not
            assertEquals(5, list.getChildCount());
            // Child 2 is the second game, Tower Run (id 8), so its click opens the same web page
            // as CallPushEvent(8, ...).
            TextView tower = (TextView) list.getChildAt(2);
            assertEquals("Tower Run", tower.getText().toString());
            assertTrue(tower.performClick());
            assertEquals("https://games.example.com/tower", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        } finally {
            AdSDKApi.setRewardTipTemplate("", 0);
        }
    }
}
