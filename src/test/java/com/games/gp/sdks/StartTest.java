/*
 * Launches the simulated device and checks that startup has left every ad pool type ready and has
 * loaded the promoted games.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchLoadsAdPoolAndPromotion() throws Exception {
        Device.launch();
        for (PushType type : new PushType[]{PushType.AD, PushType.Video, PushType.Banner, PushType.Native}) {
            // The type's name labels a failing assert with the pool that was not ready.
            assertTrue(type.name(), PushPoolManager.checkIsPushTypeHasReady(type));
        }
        assertTrue(AdSDKApi.canAppWallShow());
        assertTrue(AdSDKApi.GetPushDataJson(false, 1).contains("Puzzle Land"));
    }
}
