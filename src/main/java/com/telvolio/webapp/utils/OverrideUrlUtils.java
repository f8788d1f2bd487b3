/*
 * Native actions reached from page script or the nav menu: share, login, QR scan, cache clearing
 * and payment. Scan, cache clearing and pay's page load go through runOnUi, which runs the work at
 * once on the main thread and otherwise posts it to the main looper. Login and pay report back by
 * loading a URL into the Browser. Login calls a page function with the result, and pay appends the
 * result to the forward URL.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.standin.login.LoginService;
import com.standin.pay.PayService;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;

/**
 * 页面 JS 与菜单调用的原生功能
 */
public class OverrideUrlUtils {

    /**
     * Request code passed to startActivityForResult, so the scan's result can be told apart from
     * other results.
     */
    public static final int REQUEST_QRCODE = 1002;

    // JS 线程调用时切到主线程执行
    private static void runOnUi(Runnable r) {
        // On the main thread the work runs synchronously before returning; from any other thread
        // it runs later, in order, on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // 系统分享
    public static void share(Context context, ShareItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        // The text is content, a space, then url; for example, content C and url U give "C U".
        intent.putExtra(Intent.EXTRA_TEXT, item.getContent() + " " + item.getUrl());
        // The chooser shows the app picker each time instead of using a remembered default.
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    // 登录，结果回传给页面的 callback
    public static void login(Context context, Browser browser, LoginItem item) {
        // The login call runs on the calling thread, and its result becomes the single quoted
        // argument of the page callback; for example, callback cb and result r load
        // javascript:cb('r').
        String result = LoginService.login(item.getType());
        browser.loadBaseUrl("javascript:" + item.getCallback() + "('" + result + "')");
    }

    // 扫码，结果由 BrowserChromeClient 交给页面
    public static void qrcoderWithCallback(final Context context) {
        runOnUi(new Runnable() {
            public void run() {
                // context must be an Activity for startActivityForResult; if no installed app
                // handles the scan action, a toast appears instead of a crash.
                try {
                    ((Activity) context).startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_QRCODE);
                } catch (ActivityNotFoundException e) {
                    Utils.showToast(context, "未找到扫码应用");
                }
            }
        });
    }

    // 清除缓存
    public static void cleanCache(final Context context, final Browser browser) {
        runOnUi(new Runnable() {
            public void run() {
                // Clears the app cache folder, with the current time as the time argument, then
                // clears the WebView cache including disk files.
                Browser.clearCacheFolder(context, context.getCacheDir(), System.currentTimeMillis());
                browser.clearCache(true);
                Utils.showToast(context, "缓存已清除");
            }
        });
    }

    // 支付，结果附在 forwardurl 上加载
    public static void pay(Context context, final Browser browser, PayModel pay) {
        // The pay call runs on the calling thread, and only the page load moves to the main
        // thread; for example, forwardurl /r with result unpaid becomes /r?payResult=unpaid, and
        // appendQueryParameter encodes the value.
        final String url = Uri.parse(pay.getForwardurl()).buildUpon()
                .appendQueryParameter("payResult", PayService.pay(pay.getOrderNo())).build().toString();
        runOnUi(new Runnable() {
            public void run() {
                browser.loadUrl(url);
            }
        });
    }
}
