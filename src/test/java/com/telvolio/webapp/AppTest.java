/*
 * Robolectric end-to-end checks of the main screen. Each test launches MainActivity through
 * AppTestBase, finds the page fragments by tag, and drives them with clicks, key and touch events,
 * bridge calls through js(), or direct WebViewClient callbacks. Pages come from the local test
 * server started before each test, and ShadowLooper idling flushes posted main-thread work after
 * actions. Assertions read shadow state: last loaded URL, invocation counts, started intents,
 * dialogs and popups.
 */
package com.telvolio.webapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends AppTestBase {

    /**
     * Launch must load the first tab's start page and title, and clicking the second tab must swap
     * which page fragment is visible.
     */
    @Test
    public void launchLoadsHomeUrlAndTabsSwitchPages() throws Exception {
        MainActivity activity = launch();
        Browser home = page(activity, 0).getBrowser();
        // The shadow records the last loadUrl, so this checks what launch requested without a real
        // network.
        assertEquals("http://127.0.0.1:18080/index.html", shadowOf(home).getLastLoadedUrl());
        assertEquals("首页", ((TextView) page(activity, 0).getView().findViewById(R.id.navTitle)).getText());

        View tab = ((ViewGroup) activity.findViewById(R.id.bottomTab)).getChildAt(1);
        tab.performClick();
        // Tab switching posts work to the main looper, and idling runs it before visibility is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(page(activity, 1).isVisible());
        assertFalse(page(activity, 0).isVisible());

        // Reselecting the shown tab on its own page does nothing, away from it the start URL comes back.
        Browser find = page(activity, 1).getBrowser();
        LocalServer.load(find);
        assertEquals("http://127.0.0.1:18080/find.html", find.getmOriginalUrl());
        // loadBaseUrl moves this page off its start URL, which is the state where reselecting the
        // tab has an effect.
        find.loadBaseUrl("http://127.0.0.1:18080/other.html");
        tab.performClick();
        // The start URL as the last load shows that the reselect caused a new load, not just a
        // visibility change.
        assertEquals("http://127.0.0.1:18080/find.html", shadowOf(find).getLastLoadedUrl());
    }

    /**
     * Back goes back inside the WebView while it has history; without history, a full back press
     * finishes the activity.
     */
    @Test
    public void backGoesBackInThePageThenLeaves() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        MainActivity activity = launch();
        Browser browser = page(activity, 0).getBrowser();
        // The shadow fakes history, since no real navigation happened.
        shadowOf(browser).setCanGoBack(true);
        activity.dispatchKeyEvent(down);
        // Exactly one goBack, with the activity still open, shows the page consumed the key.
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(browser).setCanGoBack(false);
        activity.dispatchKeyEvent(down);
        // Activity's default back handling acts on the up event of a tracked press, so both events
        // are sent; idling runs any posted work before the finish check.
        activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * The bridge takes each flag as a string, as page script passes it, and js() idles the looper
     * so the UI change is visible on the next line.
     */
    @Test
    public void pageScriptControlsNavBarTabsAndLeftMenu() throws Exception {
        MainActivity activity = launch();
        Browser browser = page(activity, 0).getBrowser();
        View nav = page(activity, 0).getView().findViewById(R.id.navLayout);
        js(browser, "controlNavigatorLayout", "0");
        assertEquals(View.GONE, nav.getVisibility());
        js(browser, "controlNavigatorLayout", "1");
        assertEquals(View.VISIBLE, nav.getVisibility());
        js(browser, "controlBottomTabLayout", "0");
        assertEquals(View.GONE, activity.findViewById(R.id.bottomTab).getVisibility());
        js(browser, "controlLeftMenuLayout", "1");
        assertTrue(drawerOpen(activity));
    }

    /**
     * Left menu item 1 loads the find page into the first tab, and item 2 starts AboutActivity,
     * which is then checked on its own.
     */
    @Test
    public void leftMenuOpensUrlsAndAbout() {
        MainActivity activity = launch();
        page(activity, 0).getView().findViewById(R.id.ivOpenLeft).performClick();
        assertTrue(drawerOpen(activity));
        ListView menu = (ListView) activity.findViewById(R.id.leftMenu);
        menu.performItemClick(null, 1, 1);
        assertEquals("http://127.0.0.1:18080/find.html", shadowOf(page(activity, 0).getBrowser()).getLastLoadedUrl());
        menu.performItemClick(null, 2, 2);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // Robolectric does not launch a started intent by itself, so the About screen is built
        // from the captured intent.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(".1", ((TextView) aboutActivity.findViewById(R.id.tv_code)).getText().toString());
        aboutActivity.findViewById(R.id.ivBack).performClick();
        assertTrue(aboutActivity.isFinishing());
    }

    /** Runs the drawer's slide as frames would (Robolectric draws no frames), then tells if it is open. */
    private static boolean drawerOpen(MainActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // 60 steps of 16ms, about one second of frames, let the drawer's settle animation finish.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // computeScroll advances the drawer's drag helper one step, as a drawn frame would.
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    /**
     * onItemClick is called directly, so the id argument picks the action, and positions 0 and 1
     * follow the menu order.
     */
    @Test
    public void navMenuSharesThePageAndStartsTheScan() {
        MainActivity activity = launch();
        WebFragment page = page(activity, 0);
        Browser browser = page.getBrowser();
        page.getView().findViewById(R.id.share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        page.onItemClick(null, null, 0, 100);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT, where share's fields are
        // checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(browser.getUrl()));
        page.getView().findViewById(R.id.share).performClick();
        page.onItemClick(null, null, 1, 200);
        // The scan goes through startActivityForResult, so it is read from the for-result queue
        // and not from getNextStartedActivity.
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * A downward drag on the swipe layout must reload the browser once and shift it down while
     * refreshing; a finished load brings it back to the top.
     */
    @Test
    public void pullRefreshReloadsAndReadyStopsIt() throws Exception {
        MainActivity activity = launch();
        Browser browser = page(activity, 0).getBrowser();
        View layout = page(activity, 0).getView().findViewById(R.id.id_swipe_ly);
        // Each pair is an action and a y value at x 10: press at 0, move to 20 then 200, release
        // at 200, which is far enough to trigger the refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        assertEquals(1, shadowOf(browser).getReloadInvocations());
        // A top above 0 means the browser is still shifted by the refresh gesture.
        assertTrue(browser.getTop() > 0);
        LocalServer.load(browser);
        assertEquals(0, browser.getTop());
    }

    /**
     * -2 is WebViewClient.ERROR_HOST_LOOKUP; the error layout replaces the page until the reload
     * button is pressed.
     */
    @Test
    public void failedLoadShowsErrorPageAndReloadShowsPage() {
        MainActivity activity = launch();
        Browser browser = page(activity, 0).getBrowser();
        View error = page(activity, 0).getView().findViewById(R.id.layoutError);
        shadowOf(browser).getWebViewClient().onReceivedError(browser, -2, "failed", browser.getUrl());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, browser.getVisibility());
        error.findViewById(R.id.imgReload).performClick();
        assertEquals(View.VISIBLE, browser.getVisibility());
        // The reload button must both show the browser again and reload it exactly once.
        assertEquals(1, shadowOf(browser).getReloadInvocations());
    }

    /**
     * Orientation "2" from page script gives landscape, and it must also apply to the next start.
     */
    @Test
    public void orientationFromPageIsKeptForNextStart() throws Exception {
        MainActivity activity = launch();
        js(page(activity, 0).getBrowser(), "setScreenOrientation", "2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // A second launch() builds a new activity in the same test, so landscape here can only
        // come from saved state.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launch().getRequestedOrientation());
    }

    /**
     * The first load is completed first, so the next onPageStarted counts as a later load that
     * shows the loading dialog, and onPageFinished closes it.
     */
    @Test
    public void loadingViewShowsOnLaterLoadsAndClosesWhenReady() throws Exception {
        MainActivity activity = launch();
        Browser browser = page(activity, 0).getBrowser();
        LocalServer.load(browser);
        // The client callbacks are called directly to simulate a navigation without a real
        // network.
        shadowOf(browser).getWebViewClient().onPageStarted(browser, "http://127.0.0.1:18080/find.html", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "http://127.0.0.1:18080/find.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
