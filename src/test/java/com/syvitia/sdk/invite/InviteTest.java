/*
 * Tests the invite screen and its template list. InviteManager.invite starts FriendInviteActivity,
 * which shows one row for each offered target; tapping a row starts a share chooser.
 * InviteParseFromXml builds the templates for a country code, and the result also depends on the
 * invite id held by the InviteManager singleton. Because that singleton state outlives a single
 * test, the second test sets the id before each parse.
 */
package com.syvitia.sdk.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvitia.sdk.account.SdkCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Locale;

public class InviteTest extends SdkCase {

    @Test
    public void inviteListsTheTemplateTargetsAndATapSendsItsShare() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        InviteManager.invite(game, Locale.US, "Join me", "Play with me", "gid-1");
        // invite only starts an intent, so the test replays that intent into an activity it builds
        // itself, carrying over the subject, text and other extras.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FriendInviteActivity.class.getName(), started.getComponent().getClassName());

        FriendInviteActivity screen = Robolectric.buildActivity(FriendInviteActivity.class, started).setup().get();
        LinearLayout targets = screen.findViewById(R.id.ll_invite_targets);
        // SMS and Email; LINE is offered in TW, JP and TH only.
        assertEquals(2, targets.getChildCount());
        ((ViewGroup) targets.getChildAt(1)).getChildAt(0).performClick();
        Intent chooser = null;
        // The chooser shows up after the tap without any looper run, so the loop polls for up to
        // 10 seconds, sleeping 5 ms between checks.
        for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(chooser);
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("message/rfc822", share.getType());
        assertEquals("Join me", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void templatesFollowTheInviteKindAndTheCountry() throws Exception {
        // Invite id 0 is set first, because the template set depends on it and the singleton keeps
        // whatever an earlier test left.
        InviteManager.getInstance().setInviteId(0);
        List<InviteElement> tw = InviteParseFromXml.initTemplates(app, "tw");
        assertEquals(3, tw.size());
        InviteElement line = tw.get(2);
        assertEquals("LINE", line.name);
        assertEquals("jp.naver.line.android", line.packageName);
        assertEquals(R.drawable.invite_line, line.iconRes);
        assertTrue(tw.get(0).enable);
        // LINE is listed for lower-case "tw" but carries enable set to false, so being listed and
        // being enabled are separate things.
        assertFalse(line.enable);
        // Email leaves out CN.
        assertEquals(1, InviteParseFromXml.initTemplates(app, "CN").size());

        // With invite id 5, the US list holds a single template, and that template uses
        // ACTION_SENDTO.
        InviteManager.getInstance().setInviteId(5);
        List<InviteElement> oldFriends = InviteParseFromXml.initTemplates(app, "US");
        assertEquals(1, oldFriends.size());
        assertEquals(Intent.ACTION_SENDTO, oldFriends.get(0).action);
    }
}
