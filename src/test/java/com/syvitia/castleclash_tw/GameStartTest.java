package com.syvitia.castleclash_tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.DRARIZOHelper;
import com.syvitia.sdk.DRARIZO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void theStartShowsTheSplashInitsTheEngineAndTheSdkAndReadsTheOfflineUser() throws Exception {
        CastleClash game = GameStart.run();
        assertEquals(View.VISIBLE, GameStart.splashVisibility);
        assertEquals(R.drawable.igglogo, shadowOf(GameStart.splash.getDrawable()).getCreatedFromResId());
        assertTrue(GameStart.called("DoInit()"));
        // DRARIZOHelper configured the SDK with the engine's game id (and its language) and InitFinish
        // answered after its one retry: this build holds no secret key, so the SDK reports failure.
        assertEquals(GameStart.GAME_ID, DRARIZO.sharedInstance().getGameId());
        assertEquals("zh-tw", DRARIZO.sharedInstance().getLanguage());
        assertTrue(DRARIZOHelper.checkIGGCompleteState());
        assertFalse(DRARIZOHelper.getDRARIZOInitState());
        assertTrue(game.isOfflineBack);
        assertEquals("7003", game.offlineId);
    }
}
