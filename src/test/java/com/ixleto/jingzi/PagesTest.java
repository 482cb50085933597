/*
 * Checks the static pages: PolicyActivity loads a bundled HTML asset, shows its title and closes
 * from its close button. AppUtils.openPolicyPage chooses PrivacyYZActivity or PolicyActivity by
 * the global consent flag. UserClauseYZActivity stacks fifteen text sections and finishes from its
 * back button.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void policyPageShowsTheLocalPolicyAndCloses() {
        Activity policy = Robolectric.setupActivity(PolicyActivity.class);
        WebView web = policy.findViewById(R.id.webvView);
        // Robolectric's WebView renders nothing, so the URL the shadow last recorded is the only
        // evidence of what the page loads.
        assertEquals("file:///android_asset/yszc2.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.title)).getText().toString());
        policy.findViewById(R.id.close).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void policyLinkOpensThePageForTheConsentState() {
        Activity host = Robolectric.setupActivity(UserClauseYZActivity.class);
        // The consent flag is static state in AppUtils, so the test sets it explicitly before each
        // call instead of relying on the default.
        AppUtils.setPrivacyAgreed(false);
        AppUtils.openPolicyPage(host);
        assertEquals(PrivacyYZActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        AppUtils.setPrivacyAgreed(true);
        AppUtils.openPolicyPage(host);
        assertEquals(PolicyActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Put back to false so tests that run later do not start with consent already given.
        AppUtils.setPrivacyAgreed(false);
    }

    @Test
    public void userClauseStacksItsSectionsAndGoesBack() {
        // Built with an explicit intent, so the activity's getIntent returns that intent and not a
        // default one.
        Activity clause = Robolectric.buildActivity(UserClauseYZActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserClauseYZActivity.class)).setup().get();
        RelativeLayout sections = clause.findViewById(R.id.clause_view);
        // Fifteen children, one per section of the clause text.
        assertEquals(15, sections.getChildCount());
        TextView last = clause.findViewById(R.id.view14);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) last.getLayoutParams();
        // The last section is laid out BELOW the one before it, so the sections form one chain
        // from top to bottom.
        assertEquals(R.id.view13, params.getRules()[RelativeLayout.BELOW]);
        clause.findViewById(R.id.web_back_img).performClick();
        assertTrue(clause.isFinishing());
    }
}
