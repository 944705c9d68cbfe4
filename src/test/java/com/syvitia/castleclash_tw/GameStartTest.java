/*
 * Runs the full launch from GameStart and checks what it leaves behind: the igglogo splash visible
 * at creation, DoInit() sent to the engine, the SDK set up with the engine's game id and zh-tw
 * with both init flags true, and offline user 7003 taken from the launch intent. A second test
 * closes the launched activity fully and checks that a new CastleClash claims GameInstance again.
 */
package com.syvitia.castleclash_tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.DRARIZOHelper;
import com.syvitia.sdk.DRARIZO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void theStartShowsTheSplashInitsTheEngineAndTheSdkAndReadsTheOfflineUser() throws Exception {
        CastleClash game = GameStart.run();
        assertEquals(View.VISIBLE, GameStart.splashVisibility);
        assertEquals(R.drawable.igglogo, shadowOf(GameStart.splash.getDrawable()).getCreatedFromResId());
        assertTrue(GameStart.called("DoInit()"));
        // DRARIZOHelper configured the SDK with the engine's game id (and its language) and InitFinish
        // answered: config.xml's secret key (the publisher-server stand-in's) initializes the SDK.
        assertEquals(GameStart.GAME_ID, DRARIZO.sharedInstance().getGameId());
        assertEquals("zh-tw", DRARIZO.sharedInstance().getLanguage());
        assertTrue(DRARIZOHelper.checkIGGCompleteState());
        assertTrue(DRARIZOHelper.getDRARIZOInitState());
        assertTrue(game.isOfflineBack);
        assertEquals("7003", game.offlineId);
    }

    @Test
    public void aRelaunchAfterTheGameWasClosedSetsTheNewActivityUp() throws Exception {
        GameStart.run();
        // The whole close sequence runs before the relaunch, in the order the system uses.
        GameStart.launched.pause().stop().destroy();
        ActivityController<CastleClash> again = Robolectric.buildActivity(CastleClash.class).create();
        assertSame(again.get(), CastleClash.GameInstance);
        again.destroy();
    }
}
