/*
 * WebChromeClient for Browser that forwards page titles to the browser's title listeners and opens
 * a system file picker for file inputs. It shows fullscreen video inside a given FrameLayout. It
 * also registers an activity-result listener that completes a pending upload or hands a QR scan
 * result to the page's qrcodeCallback.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.utils.OverrideUrlUtils;

public class BrowserChromeClient extends WebChromeClient {

    private final Browser browser;
    // 视频全屏容器
    private FrameLayout videoFullView;

    public BrowserChromeClient(final Browser browser, FrameLayout videoFullView) {
        this.browser = browser;
        this.videoFullView = videoFullView;
        // Registered once per client instance, so constructing two clients for one Browser adds
        // two listeners.
        browser.activityResult.add(new ActivityResult.ActivityResultListener() {
            @Override
            public void run(Context context, int requestCode, int resultCode, Intent data) {
                boolean ok = resultCode == Activity.RESULT_OK && data != null;
                // The pending callback is answered once and then cleared, so a later result cannot
                // reach a callback already answered.
                if (requestCode == Browser.FILECHOOSER_RESULTCODE && browser.mUploadCallback != null) {
                    // 取消时回传 null
                    Uri uri = ok ? data.getData() : null;
                    browser.mUploadCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                    browser.mUploadCallback = null;
                } else if (requestCode == OverrideUrlUtils.REQUEST_QRCODE && ok && browser.isQRCodeJSCallback) {
                    // Backslashes are escaped before quotes so the backslashes added for quotes
                    // are not doubled, e.g. it's becomes it\'s inside the single-quoted script
                    // string.
                    String text = data.getStringExtra("SCAN_RESULT").replace("\\", "\\\\").replace("'", "\\'");
                    browser.loadBaseUrl("javascript:qrcodeCallback('" + text + "')");
                }
            }
        });
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.videoFullView = videoFullView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        browser.receivedTitleListeners.run(browser.context, browser, title);
    }

    // 5.0 以上的文件选择
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is kept for the result listener; browser.context must be an Activity
        // because it is cast to one below.
        browser.mUploadCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) browser.context).startActivityForResult(Intent.createChooser(intent, "选择文件"), Browser.FILECHOOSER_RESULTCODE);
        // Returning true tells WebView the app will answer the callback.
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // videoFullView must be set, through the constructor or setVideoFullView, before a page
        // goes fullscreen.
        videoFullView.addView(view);
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        videoFullView.removeAllViews();
        videoFullView.setVisibility(View.GONE);
    }
}
