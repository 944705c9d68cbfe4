package com.syvitia.castleclash_tw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DRARIZOHelper;

import org.cocos2dx.lib.EngineCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import stubs.server.PublisherServer;

/**
 * The game's start as Android makes it: the manifest's launcher activity built from the launcher
 * intent (here the one a notification tap sends, with "offlineuserid"), with the engine stand-in (its
 * game id set as the engine would) and the publisher-server stand-in. Prints what the activity shows
 * and which engine callbacks fired. Run: mvn -B -o test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    static final String GAME_ID = "1030029902";
    /** The splash ImageView as the activity shows it once created. */
    static ImageView splash;
    static int splashVisibility;
    /** The last start's activity, to close it as the system does. */
    static ActivityController<? extends Activity> launched;

    @Test
    public void start() throws Exception {
        run();
    }

    static CastleClash run() throws Exception {
        PublisherServer.start();
        CastleClash.GameInstance = null; // a new launch of the process (the JVM keeps one for all runs)
        EngineCalls.clear();
        EngineCalls.setGameId(GAME_ID);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("offlineuserid", "7003");
        ActivityController<? extends Activity> start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create();
        CastleClash game = (CastleClash) start.get();
        launched = start;
        splash = (ImageView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        splashVisibility = splash.getVisibility();
        System.out.println("--- shown once created");
        print(game.getWindow().getDecorView(), "");
        start.start().postCreate(null).resume().visible();

        long end = System.currentTimeMillis() + 20000;
        while ((!called("DoInit()") || !DRARIZOHelper.checkIGGCompleteState()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("--- shown after the splash");
        print(game.getWindow().getDecorView(), "");
        System.out.println("--- engine callbacks: " + String.join(", ", EngineCalls.calls()));
        System.out.println("--- SDK initialized: " + DRARIZOHelper.getDRARIZOInitState() + " (init answered: "
                + DRARIZOHelper.checkIGGCompleteState() + "); offline user: " + game.offlineId);
        return game;
    }

    static boolean called(String call) {
        return Arrays.asList(EngineCalls.calls()).contains(call);
    }

    /** The events the SDK's event service (the stand-in) received for the game, in order. */
    @SuppressWarnings("unchecked")
    static List<String> sentEvents() {
        return (List<String>) PublisherServer.STATE.getOrDefault("event." + GAME_ID, List.of());
    }

    private static void print(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "")
                + (v instanceof ImageView ? " @drawable/" + v.getResources().getResourceEntryName(
                        shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()) : "")
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
