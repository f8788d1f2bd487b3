/*
 * A WebViewClient for Browser that picks a cache mode for each navigation, sends non-web schemes
 * to other apps and, when the is_intent flag is set, opens links to a different host in
 * ThirdpartyActivity. On page start it records the address that the bridge's host check reads; on
 * finish it injects scripts that report the description, the charset and whether a QR callback
 * exists back through local_telvolio_obj. Load errors hide the view, SSL errors cancel the load,
 * and redirect limits are ignored.
 */
package com.telvolio.webapp.browser;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.utils.L;


public class BrowserClient extends WebViewClient {
	private static final String TARGET_PREFIX = "#target=";

	private final Context mContext;

	private final Browser mBrowser;

	public BrowserClient(Browser webView) {
		mBrowser = webView;
		mContext = webView.getContext();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean flag = true;
		// Only a return to the original URL turns caching on; the other two branches both turn it
		// off and differ only in their log line.
		if (url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())) {
			mBrowser.cacheControl(true);
			L.d("======= cache");
		} else if (view.getOriginalUrl() != null && view.getOriginalUrl().equals(mBrowser.getmOriginalUrl()) && !url.equals(view.getOriginalUrl())) {
			mBrowser.cacheControl(false);
			L.d("从 主url 跳转的 on cache");
		} else {
			L.d("其他 no cache");
			mBrowser.cacheControl(false);
		}

		// Any scheme other than http, https or file, such as tel:, goes to an activity only if one
		// resolves, and true is returned either way, so the WebView never tries to load it.
		if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		} else {
			if (mContext.getResources().getBoolean(R.bool.is_intent)) {
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				if (!TextUtils.isEmpty(mBrowser.getmOriginalUrl())) {
					Uri originalUri = Uri.parse(mBrowser.getmOriginalUrl());
					String originalHost = originalUri.getHost();
					if ((!TextUtils.isEmpty(originalHost)) && (!TextUtils.isEmpty(host)) && (!TextUtils.equals(originalHost.trim(), host.trim()))) {
						Intent intent = new Intent(mContext, ThirdpartyActivity.class);
						Bundle data = new Bundle();
						data.putString("url", url);
						intent.putExtras(data);
						mContext.startActivity(intent);
						return flag;
					}
				}
			}
			// The default WebViewClient returns false here, so the WebView loads the URL itself.
			flag = super.shouldOverrideUrlLoading(view, url);
		}
		return flag;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	private boolean filter(String str) {
		return (str.toLowerCase().contains(".jpg") || str.toLowerCase().contains(".jpeg") || str.toLowerCase().contains(".png") || str.toLowerCase().contains(
				".css") || str.toLowerCase().contains(".js") || str.toLowerCase().contains(".woff"));
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Set before the listeners run, so any bridge call from the new page sees the new page's
		// host.
		mBrowser.mPageUrl = url;
		mBrowser.pageStartedListeners.run(mContext, (Browser) view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.getSettings().setLoadsImagesAutomatically(true);
		mBrowser.pageReadyListeners.run(mContext, (Browser) view, url);
		if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
			// 注入读取页面 description 的js函数，并把结果回传
			String js = "javascript:function descFunction(){var metas=document.getElementsByTagName('meta');for(i=0;i<metas.length;i++){if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){return metas[i].getAttribute('content');}}return ''}";
			((Browser) view).loadBaseUrl(js);
			((Browser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
		}

		// Each script is two javascript: loads through loadBaseUrl: the first defines the function
		// and the second calls it, so the order matters. Using loadUrl here would overwrite the
		// original URL. This script returns a charset attribute, or the whole content of an
		// http-equiv meta, which getCharset then trims.
		String charsetStr = "javascript:function charsetFunction() {var metas=document.getElementsByTagName('meta'); for(i=0;i<metas.length;i++) { if(metas[i].hasAttribute('charset')){return metas[i].getAttribute('charset');} if(metas[i].hasAttribute('http-equiv')){ return metas[i].getAttribute('content');}}return '';}";
		((Browser) view).loadBaseUrl(charsetStr);
		((Browser) view).loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");

		// Calls hasQRCodeCallback only when the page defines a global qrcodeCallback.
		String checkQRcodeExists="javascript:function checkqrcodeFunction(){if(typeof qrcodeCallback != \"undefined\"){javascript:window.local_telvolio_obj.hasQRCodeCallback()}}";
		((Browser) view).loadBaseUrl(checkQRcodeExists);
		((Browser) view).loadBaseUrl("javascript:checkqrcodeFunction()");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The view is blanked and hidden before the error listeners get the failing URL.
		view.clearView();
		view.setVisibility(View.INVISIBLE);
		mBrowser.pageErrorListeners.run(mContext, (Browser) view, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// ssl证书认证错误时不继续加载
		handler.cancel();
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		// Sending continueMsg makes the WebView keep following redirects instead of stopping.
		continueMsg.sendToTarget();
	}

}
