package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.server.PublisherServer;

/** The SDK configured for one game against the publisher-server stand-in (run under the stub-server lock). */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkCase {
    public static final String GAME = "1051029902";
    public static final String KEY = "game-secret-3";
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void configureSdk() throws Exception {
        PublisherServer.start();
        DRARIZO sdk = DRARIZO.sharedInstance();
        sdk.setApplication(app);
        sdk.setGameId(GAME);
        sdk.setSecretKey(KEY);
    }

    /** A name no earlier test used (the stand-in's state lives as long as the test JVM's sandbox). */
    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** The code the stand-in last sent for purpose and key (what the player would read). */
    public static String sentCode(String purpose, String key) {
        return (String) PublisherServer.STATE.get("ums.code." + GAME + "." + purpose + "." + key);
    }

    /** What the action's listener was called with (the listener stores its arguments in the holder). */
    public static Object[] result(Consumer<AtomicReference<Object[]>> action) {
        AtomicReference<Object[]> done = new AtomicReference<>();
        action.accept(done);
        return await(done);
    }

    /** e is the error code, with the given code underneath (null: none). */
    public static void assertError(Object e, String code, String underlying) {
        IGGException error = (IGGException) e;
        assertEquals(code, error.getCode());
        assertEquals(underlying, error.getUnderlyingException() == null ? null : error.getUnderlyingException().getCode());
    }

    /** Runs the main looper (where results are posted) until the holder is filled. */
    public static <T> T await(AtomicReference<T> result) {
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }
}
