/*
 * Robolectric tests that drive OpenActivity's consent screen by clicking its views and checking
 * the results. Each test builds a fresh activity through start(). It then checks the checkbox's
 * selected state and image, any toast shown, the consent value in the "privacy" preferences, and
 * the next intent the activity started. Tests that need an earlier consent seed the preferences
 * before calling start(), since the activity reads them at launch.
 */
package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageButton;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

    /**
     * Same preferences file the activity uses, so tests can preset or inspect the stored consent.
     */
    private static SharedPreferences privacy() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("privacy", Context.MODE_PRIVATE);
    }

    private static OpenActivity start() {
        // setup() runs the activity through create, start and resume, so any redirect decided at
        // launch is already recorded when get() returns.
        return Robolectric.buildActivity(OpenActivity.class).setup().get();
    }

    private static int shownDrawable(ImageButton checkbox) {
        // The shadow records which resource the drawable was created from, which tells the test
        // which image the checkbox now shows.
        return shadowOf(checkbox.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsUntickedConsentScreen() {
        OpenActivity activity = start();
        ImageButton checkbox = activity.findViewById(R.id.yl_imgbtn_checkbox);
        assertFalse(checkbox.isSelected());
        assertEquals(R.drawable.yl_kongbai, shownDrawable(checkbox));
        // No started intent and not finishing together mean the consent screen stayed up.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checkboxTicksAndUnticks() {
        ImageButton checkbox = start().findViewById(R.id.yl_imgbtn_checkbox);
        checkbox.performClick();
        assertTrue(checkbox.isSelected());
        assertEquals(R.drawable.yl_duigou, shownDrawable(checkbox));
        checkbox.performClick();
        assertFalse(checkbox.isSelected());
        assertEquals(R.drawable.yl_kongbai, shownDrawable(checkbox));
    }

    @Test
    public void enterWhileUntickedWarnsWithOneToast() {
        OpenActivity activity = start();
        activity.findViewById(R.id.imgbtn_start).performClick();
        assertEquals("继续游戏前请先同意隐私政策", ShadowToast.getTextOfLatestToast());
        Object first = ShadowToast.getLatestToast();
        activity.findViewById(R.id.imgbtn_start).performClick();
        // The same toast object after a second click means the second click showed no new toast.
        assertSame(first, ShadowToast.getLatestToast());
        assertFalse(privacy().contains("agreement_privacy"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void enterWhileTickedStoresConsentAndStartsGame() {
        OpenActivity activity = start();
        activity.findViewById(R.id.yl_imgbtn_checkbox).performClick();
        activity.findViewById(R.id.imgbtn_start).performClick();
        // The stored value must match this exact string.
        assertEquals("yest", privacy().getString("agreement_privacy", null));
        assertGameStarted(activity);
    }

    @Test
    public void laterStartSkipsScreenOnlyAfterConsent() {
        // commit() writes before start(), so the activity sees the refusal at launch.
        privacy().edit().putString("agreement_privacy", "no").commit();
        OpenActivity refused = start();
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(refused.isFinishing());

        // Only this second activity, started after consent is set, should skip straight to the
        // game.
        privacy().edit().putString("agreement_privacy", "yes").commit();
        assertGameStarted(start());
    }

    private static void assertGameStarted(OpenActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyOpensItsLink() {
        assertOpens(R.id.btn_provicy, "https://notes.example/s/privacy");
    }

    @Test
    public void userAgreementOpensItsLink() {
        assertOpens(R.id.btn_user_protocol, "https://notes.example/s/user");
    }

    private static void assertOpens(int button, String url) {
        OpenActivity activity = start();
        activity.findViewById(button).performClick();
        // getNextStartedActivity consumes the recorded intent, so each activity here is checked
        // once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void exitEndsTheProcessWithStatusZero() {
        OpenActivity activity = start();
        // Turns System.exit into a SecurityException carrying the status, so the test JVM keeps
        // running. The empty checkPermission lets every other permission check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.imgbtn_end).performClick();
            // Reached only if the click returned without calling exit.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removes the manager even on failure, so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
