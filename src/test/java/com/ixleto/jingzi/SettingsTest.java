/*
 * Covers the settings screens and what they store in the "lvjing" preferences.
 * EmptySettingsActivity stores the countdown, toggles sound and opens the personalisation,
 * feedback, privacy and clause screens. Its grid toggle only shows a tip, whereas SettingsActivity
 * switches the grid flag. GeXingHuaActivity flips its stored switch, and FeedbackActivity sends
 * non-empty text through a mail chooser.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A fresh PrefStore on the same preference name each time, so each read reflects what the
     * preceding click stored.
     */
    private PrefStore prefs() {
        return new PrefStore(RuntimeEnvironment.getApplication(), "lvjing");
    }

    private String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void settingsRowsStoreAndOpen() throws Exception {
        Activity activity = Robolectric.setupActivity(EmptySettingsActivity.class);
        TextView delay = activity.findViewById(R.id.settings_delay_text);
        // With nothing stored, the row shows a default of 5 seconds.
        assertEquals("5s", delay.getText().toString());

        activity.findViewById(R.id.settings_delay).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 1 stores the index 1, not a number of seconds, and the label becomes 2
        // seconds.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(1, prefs().getCountdownSize());
        assertEquals("2s", delay.getText().toString());

        activity.findViewById(R.id.settings_sound_toggle).performClick();
        assertFalse(prefs().isSound());
        // Each click flips the stored sound flag, so two clicks bring it back to on.
        activity.findViewById(R.id.settings_sound_toggle).performClick();
        assertTrue(prefs().isSound());

        activity.findViewById(R.id.settings_personalized).performClick();
        assertEquals(GeXingHuaActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.settings_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted(activity));
        AppUtils.setPrivacyAgreed(true); // as the launcher leaves it
        // The privacy row goes through AppUtils.openPolicyPage, which chooses PolicyActivity only
        // because the flag was set just before.
        activity.findViewById(R.id.settings_privacy).performClick();
        assertEquals(PolicyActivity.class.getName(), nextStarted(activity));
        // The clause row is tapped through EmptyActivityTest.tap for the clock and looper gap it
        // adds after the earlier clicks.
        EmptyActivityTest.tap(activity.findViewById(R.id.settings_clause));
        assertEquals(UserClauseYZActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.settings_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gridToggleOnlyTipsWithoutCameraButSwitchesFromCamera() {
        Activity empty = Robolectric.setupActivity(EmptySettingsActivity.class);
        // Here the grid toggle only posts a tip, so the looper runs before the dialog is read.
        empty.findViewById(R.id.settings_grid_toggle).performClick();
        ShadowLooper.idleMainLooper();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(View.GONE, tip.findViewById(R.id.dialogPrivacy).getVisibility());
        assertEquals(View.GONE, tip.findViewById(R.id.dialogClause).getVisibility());
        // The tip leaves the stored grid flag unchanged.
        assertFalse(prefs().isShownInNineGrid());

        Activity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.settings_grid_toggle).performClick();
        // On SettingsActivity the same toggle writes the flag, and a second click clears it again.
        assertTrue(prefs().isShownInNineGrid());
        settings.findViewById(R.id.settings_grid_toggle).performClick();
        assertFalse(prefs().isShownInNineGrid());
    }

    @Test
    public void personalisationAndFeedbackScreens() {
        Activity gexinghua = Robolectric.setupActivity(GeXingHuaActivity.class);
        // The personalisation switch starts on when nothing is stored.
        assertTrue(prefs().isBtn1());
        gexinghua.findViewById(R.id.gexinghua_toggle).performClick();
        assertFalse(prefs().isBtn1());

        Activity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Submitting empty feedback starts nothing, so the next started intent is null.
        assertEquals(null, shadowOf(feedback).getNextStartedActivity());
        ((TextView) feedback.findViewById(R.id.feedback_text)).setText("照片太暗");
        feedback.findViewById(R.id.feedback_submit).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        // The started intent is a chooser that carries the mail intent in EXTRA_INTENT, and the
        // typed text travels as EXTRA_TEXT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("照片太暗", mail.getStringExtra(Intent.EXTRA_TEXT));
        // After handing the mail to the chooser, the feedback screen finishes itself.
        assertTrue(feedback.isFinishing());
    }
}
