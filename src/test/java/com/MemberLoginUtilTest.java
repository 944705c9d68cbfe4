/*
 * Checks, under Robolectric with the test application as the context, how MemberLoginUtil stores
 * and restores a UUID. Before anything is stored, restoring gives an empty string.
 */
package com;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberLoginUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uuidIsKeptAcrossRestoresAndNotClearedByAnEmptyOne() {
        assertEquals("", MemberLoginUtil.restoreUUID(context, false));
        MemberLoginUtil.persistUUID(context, "uuid-1", false);
        // Persisting an empty UUID does not overwrite the stored one. With the flag set to true,
        // restoring still gives an empty string.
        MemberLoginUtil.persistUUID(context, "", false);
        assertEquals("uuid-1", MemberLoginUtil.restoreUUID(context, false));
        assertEquals("", MemberLoginUtil.restoreUUID(context, true));
    }
}
