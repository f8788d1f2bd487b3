/*
 * Robolectric checks of the page bridge and the browser's clients. Each test starts from open(),
 * which launches MainActivity and loads the first tab's browser from the local server. The helpers
 * read the last loaded URL, take the next started intent, and answer the pending for-result intent
 * with OK data. app() registers a fake app that can view a URI. The tests cover share, login, pay,
 * scanning, clipboard, cache, device id, push and crash reporting setup, outside links, SSL
 * errors, the file chooser and full-screen views.
 */
package com.telvolio.webapp;

import android.content.*;
import android.content.pm.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.telvolio.kitawfi.R;
import com.telvolio.kitawfi.wxapi.WXEntryActivity;
import com.telvolio.webapp.activity.*;
import com.telvolio.webapp.browser.Browser;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;

import static android.provider.Settings.Secure.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class BrowserTest extends AppTestBase {
    /**
     * Set by open(); every helper below assumes open() ran first.
     */
    MainActivity a;
    Browser b;

    Browser open() throws Exception {
        a = launch();
        // Assigns b inline, so last() and later bridge calls use this page's browser.
        LocalServer.load(b = page(a, 0).getBrowser());
        return b;
    }

    String last() {
        return shadowOf(b).getLastLoadedUrl();
    }

    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * -1 is Activity.RESULT_OK; the result is routed with the intent from the for-result queue, so
     * its request code reaches the activity.
     */
    void result(Intent d) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, d);
    }

    void app(String uri) {
        // A ResolveInfo with package and class x makes the shadow package manager report an app
        // that can view this URI, which gives resolution and chooser code a target.
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = r.activityInfo.name = "x";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), r);
    }

    /**
     * Malformed text from the page gives a toast instead of an exception, for both share and
     * payType.
     */
    @Test
    public void shareLoginPayFromPage() throws Exception {
        // Loose JSON with single quotes and unquoted keys is accepted; title T, content C and url
        // U give subject T and text "C U".
        js(open(), "share", "{title:'T',content:'C',url:'U'}");
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("C U", send.getStringExtra(Intent.EXTRA_TEXT));
        js(b, "share", "x");
        assertEquals("分享数据格式错误", getTextOfLatestToast());
        // Only the charset part of the content type is kept; for example, text/html; charset=gbk
        // leaves gbk.
        js(b, "getCharset", "text/html; charset=gbk");
        assertEquals("gbk", b.charset);
        // A description set by the page replaces the share content from the menu, so the text
        // becomes D, a space and the page URL.
        js(b, "getDescription", "D");
        page(a, 0).onItemClick(null, null, 0, 100);
        assertEquals("D " + b.getUrl(), next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        js(b, "login", "{callback:'cb'}");
        // The login result reaches the page as the quoted argument of the function named in
        // callback.
        assertEquals("javascript:cb('not_signed_in')", last());
        js(b, "payType", "http://p/r", "{}");
        // payType takes the forward URL first and the model second; an empty model still goes
        // through and returns unpaid.
        assertEquals("http://p/r?payResult=unpaid", last());
        js(b, "payType", "http://p/r", "x");
        assertEquals("支付数据格式错误", getTextOfLatestToast());
    }

    @Test
    public void scanResultReachesPage() throws Exception {
        js(open(), "hasQRCodeCallback");
        js(b, "qrcoderWithCallback");
        result(new Intent().putExtra("SCAN_RESULT", "it's"));
        // The Java literal shows it\'s in the URL: the quote is escaped, so the callback argument
        // stays one string.
        assertEquals("javascript:qrcodeCallback('it\\'s')", last());
    }

    @Test
    public void clipboardCacheDeviceId() throws Exception {
        js(open(), "clipboardManager");
        // clipboardManager with no argument copies the current page URL.
        assertEquals(b.getUrl(), a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        File f = new File(a.getCacheDir(), "f");
        f.createNewFile();
        // An old timestamp on a file in the cache folder; cleanCache must remove it.
        f.setLastModified(1000);
        js(b, "cleanCache");
        assertFalse(f.exists());
        assertEquals("缓存已清除", getTextOfLatestToast());
        // Writes ANDROID_ID into Robolectric's secure settings, so the device id read is a known
        // value.
        putString(a.getContentResolver(), ANDROID_ID, "d");
        assertEquals("d", js(b, "getDeviceIdentifier"));
        // The other variant delivers the same id by loading onDriverIndentifyResult with it.
        js(b, "getDeviceIndentify");
        assertEquals("javascript:onDriverIndentifyResult('d')", last());
        // Calling onPageStarted directly marks the current page as another host, with no load
        // needed.
        shadowOf(b).getWebViewClient().onPageStarted(b, "http://o/x", null);
        assertNull(js(b, "getDeviceIdentifier")); // other sites get no device id
    }

    /**
     * Launch must set up crash reporting with the app's version and package; registerPush, push
     * clicks and WXEntryActivity are checked afterwards.
     */
    @Test
    public void startSetsUpPushAndCrashReport() throws Exception {
        open();
        assertEquals(".1", CrashReport.getStrategy().appVersion);
        assertEquals(a.getPackageName(), CrashReport.getStrategy().appPackageName);
        js(b, "registerPush", "u");
        PushAgent p = PushAgent.getInstance(a);
        // remove returns the type registered for alias u and also clears the entry from the shared
        // push agent.
        assertEquals("anole", p.aliases.remove("u"));
        p.clickMessage("http://127.0.0.1:18080/find.html");
        WebActivity w = Robolectric.buildActivity(WebActivity.class, next()).setup().get();
        // The value LocalServer.load returns must match WebActivity's nav title.
        assertEquals(LocalServer.load(w.findViewById(R.id.browser)), ((TextView) w.findViewById(R.id.navTitle)).getText().toString());
        w.findViewById(R.id.ivBack).performClick();
        assertTrue(w.isFinishing());
        // WXEntryActivity finishes right after setup when started with a plain intent.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /**
     * Links the app does not show itself go elsewhere: the awake bridge offers other apps, tel:
     * goes to its registered handler, and other hosts open in ThirdpartyActivity.
     */
    @Test
    public void otherAppsOpenLinks() throws Exception {
        open();
        app(b.getUrl());
        js(b, "awakeOtherBrowser");
        // Item 0 of the alert list is the fake app x registered just above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("x", next().getComponent().getClassName());
        app("tel:1");
        WebViewClient c = shadowOf(b).getWebViewClient();
        // true means the WebView does not load the URL itself, because it was handed out as an
        // intent.
        assertTrue(c.shouldOverrideUrlLoading(b, "tel:1"));
        assertEquals("tel:1", next().getDataString());
        assertTrue(c.shouldOverrideUrlLoading(b, "http://o/x"));
        Intent t = next();
        assertEquals(ThirdpartyActivity.class.getName(), t.getComponent().getClassName());
        assertEquals("http://o/x", t.getStringExtra("url"));
        // A URL with a space still opens in ThirdpartyActivity and is passed on unchanged.
        assertTrue(c.shouldOverrideUrlLoading(b, "http://o/a b"));
        assertEquals("http://o/a b", next().getStringExtra("url"));
        assertFalse(c.shouldOverrideUrlLoading(b, "file:///android_asset/error.html")); // hostless stays
        // With no active network, Utils reports offline for the checks that follow.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(c.shouldOverrideUrlLoading(b, "http://127.0.0.1:18080/x"));
        assertEquals(WebSettings.LOAD_NO_CACHE, b.getSettings().getCacheMode()); // offline, no cache off the start page
        c.shouldOverrideUrlLoading(b, b.getmOriginalUrl());
        // Going to the start page while offline switches to cache-first mode, so it can come from
        // cache.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, b.getSettings().getCacheMode());
        boolean[] k = {false};
        // Only cancel is overridden to record the call, so the test passes only when the client
        // cancels on SSL errors.
        c.onReceivedSslError(b, new SslErrorHandler() { public void cancel() { k[0] = true; } }, null);
        assertTrue(k[0]);
    }

    @Test
    public void fileChooserAndFullScreen() throws Exception {
        WebChromeClient c = shadowOf(open()).getWebChromeClient();
        Uri[][] got = new Uri[1][];
        // The lambda keeps the chosen URIs; result() then answers the chooser's for-result intent
        // with data u.
        c.onShowFileChooser(b, v -> got[0] = v, null);
        Uri u = Uri.parse("content://f");
        result(new Intent().setData(u));
        // A single data URI in the result becomes a one-element array.
        assertArrayEquals(new Uri[]{u}, got[0]);
        View v = new View(a);
        // The full-screen view goes into frameLayout, which is visible while the view is shown and
        // GONE after onHideCustomView.
        c.onShowCustomView(v, null);
        ViewGroup f = a.findViewById(R.id.frameLayout);
        assertEquals(View.VISIBLE, f.getVisibility());
        assertSame(v, f.getChildAt(0));
        c.onHideCustomView();
        assertEquals(View.GONE, f.getVisibility());
    }
}
