/*
 * Checks the news screen, MainTTActivity. Both camera screens open it from their news button. Its
 * tab bar has one tab per ViewPager page, and a tab click moves the pager and the selection
 * together. Each page's WebView loads its own channel URL. The page's WebViewClient keeps list
 * URLs in the page, hands detail URLs to WebTTActivity, and the back key walks the page history
 * instead of leaving.
 */
package com.ixleto.jingzi.cpu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixleto.jingzi.ActivityGPUCamera;
import com.ixleto.jingzi.ActivityGPUNewCamera;
import com.ixleto.jingzi.CameraDevice;
import com.ixleto.jingzi.cpu.activity.MainTTActivity;
import com.ixleto.jingzi.cpu.activity.WebTTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class NewsTest {

    /**
     * instantiateItem returns the fragment for that position, and the WebView is looked up inside
     * the fragment's view.
     */
    private static WebView pageWebView(MainTTActivity news, int position) {
        ViewPager pager = news.findViewById(R.id.main_view_pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView().findViewById(R.id.web_view);
    }

    @Test
    public void cameraNewsButtonsOpenTheNewsScreen() {
        // The camera is granted, so both camera screens start fully and show their buttons.
        CameraDevice.setUp(true);
        for (Class<? extends Activity> screen : Arrays.asList(ActivityGPUNewCamera.class, ActivityGPUCamera.class)) {
            Activity camera = Robolectric.buildActivity(screen).setup().get();
            // One second of looper time lets the camera screen finish its posted start-up work
            // before its button is clicked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            camera.findViewById(com.ixleto.jingzi.R.id.main_button).performClick();
            assertEquals(MainTTActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tabsAndPagesAgreeAndEachPageAsksForItsChannel() {
        MainTTActivity news = Robolectric.setupActivity(MainTTActivity.class);
        ShadowLooper.idleMainLooper();
        ViewPager pager = news.findViewById(R.id.main_view_pager);
        // The tab views sit two levels below the tab bar, in the first child of its first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) news.findViewById(R.id.main_tab_bar)).getChildAt(0)).getChildAt(0);
        assertEquals(pager.getAdapter().getCount(), tabs.getChildCount());
        // Page 0 loads its channel URL, and each page carries a different scid.
        assertEquals("https://cpu.baidu.com/1001/YOUR_APP_ID?scid=79694", shadowOf(pageWebView(news, 0)).getLastLoadedUrl());

        tabs.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());
        // Selection follows the clicked tab, and the previous tab loses it.
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertEquals("https://cpu.baidu.com/1021/YOUR_APP_ID?scid=79695", shadowOf(pageWebView(news, 3)).getLastLoadedUrl());
    }

    @Test
    public void articleOpensInItsOwnScreenAndBackWalksThePageHistory() {
        MainTTActivity news = Robolectric.setupActivity(MainTTActivity.class);
        ShadowLooper.idleMainLooper();
        WebView page = pageWebView(news, 0);
        ShadowWebView shadowPage = shadowOf(page);
        // A list URL returns false and stays in the page's own WebView, while a detail URL returns
        // true and starts WebTTActivity.
        assertFalse(shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "https://cpu.baidu.com/list?x=1&chk=1"));
        String article = "https://cpu.baidu.com/detail/12345";
        assertTrue(shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, article));
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(WebTTActivity.class.getName(), open.getComponent().getClassName());
        // The article screen is built with the intent that was actually started, so it gets the
        // URL exactly as the news page passed it.
        WebTTActivity articleScreen = Robolectric.buildActivity(WebTTActivity.class, open).setup().get();
        WebView articleView = articleScreen.findViewById(R.id.web_view);
        assertEquals(article, shadowOf(articleView).getLastLoadedUrl());

        // Two history entries make canGoBack true, so back has a page to return to.
        shadowPage.pushEntryToHistory("https://cpu.baidu.com/1001/YOUR_APP_ID?scid=79694");
        shadowPage.pushEntryToHistory("https://cpu.baidu.com/1001/YOUR_APP_ID?scid=79694&page=2");
        news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back goes one step back in the WebView exactly once, and the news screen stays open.
        assertEquals(1, shadowPage.getGoBackInvocations());
        assertFalse(news.isFinishing());
    }
}
