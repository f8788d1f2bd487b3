/*
 * A WebView subclass that sets JavaScript, zoom, storage, geolocation and cache options when it is
 * built. It installs a BrowserClient and a BrowserChromeClient, and it exposes a JavaScript bridge
 * named local_telvolio_obj. loadUrl keeps its address as the original URL, which BrowserClient
 * uses to choose cache modes, to spot links to another host and to read the page description;
 * loadBaseUrl runs injected javascript: URLs without changing it. BrowserClient stores each
 * starting page in mPageUrl, and the bridge checks that page's host against home_url before device
 * identifier, download, login, payment and push calls.
 */
package com.telvolio.webapp.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.listeners.PageBeforeStartListeners;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.ke.R;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.umeng.message.PushAgent;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class Browser extends WebView {

	public static int FILECHOOSER_RESULTCODE = 1001;
	public static final String errorUrl = "file:///android_asset/error.html";

	/**
	 * Created in a field initializer, which runs after the WebView super constructor, so
	 * getContext() already returns the constructor's context.
	 */
	public final ActivityResult activityResult = new ActivityResult(getContext());

	/**
	 * 上传文件专用，不为空时打开文件
	 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * 为5.0上传文件特殊处理
	 */
	public ValueCallback<Uri[]> mUploadCallback;

	/**
	 * Set to true by the bridge's hasQRCodeCallback, which BrowserClient's injected script calls
	 * once a finished page defines a global qrcodeCallback; nothing in this class sets it back to
	 * false.
	 */
	public boolean isQRCodeJSCallback;

	public MainApplication application = null;
	public final PageBeforeStartListeners pageBeforeStartListeners = new PageBeforeStartListeners();
	public final PageStartedListeners pageStartedListeners = new PageStartedListeners();
	public final PageReadyListeners pageReadyListeners = new PageReadyListeners();
	public final PageErrorListeners pageErrorListeners = new PageErrorListeners();
	public final ReceivedTitleListeners receivedTitleListeners = new ReceivedTitleListeners();
	/**
	 * Filled by the bridge's getDescription with the content of the page's name=description meta
	 * tag, or an empty string if there is none; BrowserClient asks for it only when the finished
	 * URL equals the original URL.
	 */
	public String description = "";
	public BrowserChromeClient browserChromeClient;
	/**
	 * Updated by getCharset after every finished page, and reset to utf-8 when the page reports
	 * nothing.
	 */
	public String charset = "utf-8";
	public Context context;

	/**
	 * Each constructor stores the context and runs initBrowser; with no attribute set, the cache
	 * flag keeps its default of true.
	 */
	public Browser(Context context) {
		super(context);
		this.context = context;
		initBrowser(context, null);
	}

	public Browser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBrowser(context, attrs);
	}

	public Browser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initBrowser(context, attrs);
	}

	/**
	 * This constructor exists only from Lollipop on, matching the WebView constructor it calls.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Browser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		initBrowser(context, attrs);
	}

	public String getmOriginalUrl() {
		return mOriginalUrl;
	}

	public void setmOriginalUrl(String mOriginalUrl) {
		this.mOriginalUrl = mOriginalUrl;
	}

	/**
	 * The last address passed to loadUrl, and null until the first such call; BrowserClient
	 * compares each navigation and each finished page against it.
	 */
	private String mOriginalUrl;

	// 正在显示的页面地址（页面开始加载时记录），JavaScript 线程据此判断调用来自哪个站点
	volatile String mPageUrl;

	/**
	 * The address is recorded after the load starts, so a javascript: URL sent through here would
	 * replace the original URL; injected scripts go through loadBaseUrl instead.
	 */
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		mOriginalUrl = url;
	}

	// 加载地址，但不记录为原始地址
	public void loadBaseUrl(String url) {
		super.loadUrl(url);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void initBrowser(Context context, AttributeSet attrs) {
		// The application context is cast, so the view throws ClassCastException in any app whose
		// Application is not MainApplication.
		application = (MainApplication) context.getApplicationContext();
		WebSettings webSettings = getSettings();
		// 设置WebView支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 允许JavaScript自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 　设置是否支持多窗口 使用多窗口需要把该属性设置为true
		webSettings.setSupportMultipleWindows(false);
		// 是否支持缩放
		webSettings.setSupportZoom(true);
		// 是否显示缩放支持
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		// setMediaPlaybackRequiresUserGesture exists from API 17, which is what greater than
		// JELLY_BEAN (16) selects; passing false lets pages start media without a tap.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		// The bridge is reachable as window.local_telvolio_obj from every page loaded in this
		// view, which is why the sensitive bridge methods check fromOwnSite.
		this.addJavascriptInterface(new InJavaScriptLocalObj(), "local_telvolio_obj");

		// 缓存内容的加载
		boolean is_cache = true;
		if (attrs != null) {
			// Index 0 of the my_brower styleable is read as the cache flag, and the TypedArray is
			// recycled right away to return it to the pool.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.my_brower);
			// 第一个属性为是否缓存
			is_cache = a.getBoolean(0, true);
			a.recycle();
		}
		// Sets the starting cache mode from the flag; BrowserClient calls cacheControl again on
		// each navigation.
		cacheControl(is_cache);

		// 是否允许访问文件
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能

		webSettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath()); // 设置数据库存储路径
		// 1024 * 1024 * 20 = 20,971,520 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 20);// 设置 Application Caches 缓存目录的大小为20M

		// Uses the same private database directory as the WebView database path; getDir creates it
		// if it is absent.
		webSettings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath()); // 设置地理定位数据库路径
		webSettings.setGeolocationEnabled(true); // 启用地理定位
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		webSettings.setLoadWithOverviewMode(true); // 设置是否使用概览模式加载页面。当使用广角 (wide viewport) 的时候，将此属性设为
													// true。
		webSettings.setUseWideViewPort(true); // 支持 viewport 宽度
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 设置布局方式
		setWebViewClient(new BrowserClient(this));
		// mVideo_fullView has no initializer and is still null here, so the chrome client starts
		// without a fullscreen container until setVideoFullView supplies one.
		browserChromeClient = new BrowserChromeClient(this, mVideo_fullView);
		setWebChromeClient(browserChromeClient);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there is history, the key is consumed (true) after goBack, unless the host is
		// MainActivity, where WebView's own handling also runs and decides the result. Any other
		// key, or an empty history, goes straight to WebView.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
			Log.d("TAG", this.getUrl());
			goBack();
			if (context instanceof MainActivity) {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Keeps the container and forwards it to the chrome client, which the constructors have
	 * already created.
	 */
	public void setVideoFullView(FrameLayout video_fullView) {
		mVideo_fullView = video_fullView;
		this.browserChromeClient.setVideoFullView(video_fullView);
	}

	private FrameLayout mVideo_fullView;

	/*********************** 缓存 *********************************/
	/**
	 * 删除 WebView 数据库，并删除修改时间早于 numDays 的文件
	 * 
	 * @param file
	 * @param numDays
	 * @return 删除的文件数
	 */
	public static int clearCacheFolder(Context context, final File file, final long numDays) {
		// The two WebView database files are deleted first, on every call; a failure there is
		// printed and does not stop the folder walk.
		try {
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int deletedFiles = 0;
		if (file != null && file.isDirectory()) {
			try {
				// Subdirectories are cleared before the directory itself is tested, so a directory
				// emptied this way can then be deleted. numDays is compared directly with
				// lastModified, so it acts as a millisecond timestamp cutoff. An exception stops
				// the rest of this level.
				for (File child : file.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(context, child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The count covers files and directories deleted at every depth.
		return deletedFiles;
	}

	public void cacheControl(boolean is_cache) {
		WebSettings webSettings = Browser.this.getSettings();
		// With caching on, the mode depends on connectivity at the time of the call: online
		// (isNetworkAvailable non-zero) uses LOAD_NO_CACHE, and offline uses
		// LOAD_CACHE_ELSE_NETWORK so stored pages can still show. With caching off, the mode is
		// LOAD_NO_CACHE.
		if (is_cache) {
			boolean isNetworkAvalible = Utils.isNetworkAvailable(getContext()) != 0;
			if (isNetworkAvalible) {
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存,只从网络获取数据.
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		// App cache and database storage follow the flag, whatever the connectivity.
		webSettings.setAppCacheEnabled(is_cache);
		webSettings.setDatabaseEnabled(is_cache);
	}

	/******************* js callback ******************/
	private WebViewJavaScripteCallback jsCallback;

	public void setJsCallback(WebViewJavaScripteCallback jsCallback) {
		this.jsCallback = jsCallback;
	}

	/**
	 * The host-side handler for the layout and orientation bridge calls, installed with
	 * setJsCallback. Only onAwakeOtherBrowser is posted to the view's thread; the other methods
	 * are called on the thread that ran the bridge method.
	 */
	public interface WebViewJavaScripteCallback {
		/**
		 * 控制 竖屏 或 横屏
		 * 
		 * @param mode
		 *            0 | 1
		 *            0 竖
		 *            1 横
		 * */
		void onScreenOrientation(String mode);

		/** 唤醒 浏览页面 */
		void onAwakeOtherBrowser();

		/**
		 * 控制 导航
		 * 
		 * @param state
		 *            show | hide
		 *            显示 | 隐藏
		 * */
		public void controlNavigatorLayout(String state);

		/**
		 * 控制 底部 TAB 菜单
		 * 
		 * @param state
		 *            show | hide
		 *            显示 | 隐藏
		 * */
		public void controlBottomTabLayout(String state);

		/**
		 * 控制 左侧 抽屉 菜单
		 * 
		 * @param state
		 *            show | hide
		 *            显示 | 隐藏
		 * */
		public void controlLeftMenuLayout(String state);
	}

	/***************************************************************************/
	/**
	 * JavaScript调用此类
	 * */
	final class InJavaScriptLocalObj {

		/** 设备标识、下载、登录、支付和推送只对本应用站点（home_url 的主机）的页面开放 */
		private boolean fromOwnSite() {
			// A missing page URL, or a URL with no host, yields false, so calls made before any
			// page has started are refused; the match is exact, so a subdomain of the home host
			// does not pass.
			String host = mPageUrl == null ? null : Uri.parse(mPageUrl).getHost();
			return host != null && host.equals(Uri.parse(context.getString(R.string.home_url)).getHost());
		}

		@JavascriptInterface
		public void getDescription(final String html) {
			L.d("====>html=" + html);
			description = html;
		}

		@JavascriptInterface
		public void getCharset(String html) {
			String KEY_CHARSET = "charset=";
			L.d("====>html=" + html);
			if (TextUtils.isEmpty(html)) {
				charset = "utf-8";
			} else if (html.contains(KEY_CHARSET)) {
				// Given "text/html; charset=gbk" from an http-equiv meta, everything after
				// "charset=" is kept, giving "gbk"; a bare value such as "utf-8" from a charset
				// attribute is stored as it is.
				html = html.substring(html.indexOf(KEY_CHARSET) + KEY_CHARSET.length());
				charset = html;
			} else {
				charset = html;
			}
		}

		/**
		 * 分享功能
		 * 
		 * @param shareJsonData
		 */
		@JavascriptInterface
		public void share(String shareJsonData) {
			Gson gson = new Gson();
			try {
				final ShareItem shareItem = gson.fromJson(shareJsonData, ShareItem.class);
				// The JSON is parsed on the bridge thread and only the share itself is posted to
				// the view's thread; a parse error shows a toast instead.
				post(new Runnable() {
					public void run() {
						OverrideUrlUtils.share(context, shareItem);
					}
				});
			} catch (Exception e) {
				Utils.showToast(context, "分享数据格式错误");
			}
		}

		/**
		 * login 登录
		 * 
		 * @param loginStr
		 * 
		 */
		@JavascriptInterface
		public void login(String loginStr) {
			if (!fromOwnSite()) {
				return;
			}
			// Same parse-then-post pattern as share, but only for pages on the home host; calls
			// from other pages are dropped without notice.
			Gson gson = new Gson();
			try {
				final LoginItem loginItem = gson.fromJson(loginStr, LoginItem.class);
				post(new Runnable() {
					public void run() {
						OverrideUrlUtils.login(context, Browser.this, loginItem);
					}
				});
			} catch (Exception e) {
				Utils.showToast(context, "登录数据格式错误");
			}
		}

		/**
		 * 启动扫码
		 * */
		@JavascriptInterface
		public void qrcoderWithCallback() {
			OverrideUrlUtils.qrcoderWithCallback(context);
		}

		/**
		 * 清除缓存
		 */
		@JavascriptInterface
		public void cleanCache() {
			OverrideUrlUtils.cleanCache(context, Browser.this);
		}

		/**
		 * 打开下载文件
		 */
		@JavascriptInterface
		public void openDownLoadFile() {
			try {
				// The boolean resource is looked up by name, and 0 means no such resource, so the
				// manager opens only when download_file exists and is true.
				int down = ResourcesUtil.getBooleanId(context, "download_file");
				if (down > 0) {
					if (context.getResources().getBoolean(down)) {
						DownLoadManageActivity.openDownLoadManageActivity(context);
					}
				}
			} catch (Resources.NotFoundException e) {
				Utils.showToast(context, "未找到下载文件");
				e.printStackTrace();
			}
		}

		/**
		 * downLoadFile 下载指定文件
		 * 
		 * @param url
		 */
		@JavascriptInterface
		public void downloadFile(String url) {
			if (!fromOwnSite()) {
				return;
			}
			// A new listener is created for each call.
			BrowserDownLoadListener browserDownLoadListener = new BrowserDownLoadListener(context);
			browserDownLoadListener.downLoadFileByJS(url);
		}

		/**
		 * 调起支付页面
		 * 
		 * @param callback
		 *            支付结果返回的链接
		 * @param data
		 *            业务流水信息
		 * */
		@JavascriptInterface
		public void payType(String callback, String data) {
			if (!fromOwnSite()) {
				return;
			}
			try {
				Gson gson = new Gson();
				PayModel pay = gson.fromJson(data, PayModel.class);
				// The page's callback address becomes the payment's forward URL; malformed or
				// empty data fails while parsing or in setForwardurl on a null model and ends in
				// the toast. Unlike login, the payment call is not posted and runs on the bridge
				// thread.
				pay.setForwardurl(callback);
				OverrideUrlUtils.pay(context, Browser.this, pay);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showToast(context, "支付数据格式错误");
			}
		}

		/** 检查 是否 回调 扫码 */
		@JavascriptInterface
		public void hasQRCodeCallback() {
			isQRCodeJSCallback = true;
			if (isQRCodeJSCallback) {
				L.d("callback");
			}
		}

		/** 获取设备唯一标识符 */
		@JavascriptInterface
		public String getDeviceIdentifier() {
			// Pages from other hosts get null instead of the identifier.
			return fromOwnSite() ? Utils.getIMEI(context) : null;
		}

		/**
		 * 控制横竖
		 * 
		 * @param mode
		 *            0 | 1
		 *            0 竖立
		 *            1 横屏
		 * */
		@JavascriptInterface
		public void setScreenOrientation(String mode) {
			// Empty modes and a missing handler are ignored; any other string is passed through
			// without checking it against 0 or 1.
			if (!TextUtils.isEmpty(mode) && jsCallback != null) {
				jsCallback.onScreenOrientation(mode);
			}
		}

		/**
		 * 控制 导航
		 * 
		 * @param state
		 *            show | hide
		 *            显示 | 隐藏
		 * */
		@JavascriptInterface
		public void controlNavigatorLayout(String state) {
			if (jsCallback != null) {
				jsCallback.controlNavigatorLayout(state);
			}
		}

		/**
		 * 控制 底部 TAB 菜单
		 * 
		 * @param state
		 *            show | hide
		 *            显示 | 隐藏
		 * */
		@JavascriptInterface
		public void controlBottomTabLayout(String state) {
			if (jsCallback != null) {
				jsCallback.controlBottomTabLayout(state);
			}
		}

		/**
		 * 控制 左侧 抽屉 菜单
		 * 
		 * @param state
		 *            show | hide
		 *            显示 | 隐藏
		 * */
		@JavascriptInterface
		public void controlLeftMenuLayout(String state) {
			if (jsCallback != null) {
				jsCallback.controlLeftMenuLayout(state);
			}
		}

		/** 唤醒 其他浏览器 */
		@JavascriptInterface
		public void awakeOtherBrowser() {
			if (jsCallback != null) {
				// Posted so the handler runs on the view's thread; the null check is made before
				// posting.
				post(new Runnable() {
					public void run() {
						jsCallback.onAwakeOtherBrowser();
					}
				});
			}
		}

		/** 复制当前网址 */
		@JavascriptInterface
		public void clipboardManager() {
			post(new Runnable() {
				public void run() {
					// getUrl is read inside the posted runnable, so it gives the address that is
					// current when the runnable runs.
					Utils.clipboardManager(getContext(), getUrl());
				}
			});
		}

		/** 手动获取设备唯一编号 */
		@JavascriptInterface
		public void getDeviceIndentify() {
			if (!fromOwnSite()) {
				return;
			}
			final String imei = Utils.getIMEI(context);
			post(new Runnable() {
				public void run() {
					// The identifier is read on the bridge thread and handed back to the page by
					// calling its global onDriverIndentifyResult through loadBaseUrl, which leaves
					// the original URL unchanged.
					String url = "javascript:onDriverIndentifyResult('" + imei + "')";
					loadBaseUrl(url);
				}
			});
		}

		@JavascriptInterface
		public void registerPush(String zrb_uid) {
			if (!fromOwnSite()) {
				return;
			}
			// Empty ids are ignored; the alias is removed and then added again for the same id and
			// type, and any failure is only printed.
			if (!TextUtils.isEmpty(zrb_uid)) {
				try {
					PushAgent.getInstance(context).removeAlias(zrb_uid, "anole");
					PushAgent.getInstance(context).addAlias(zrb_uid, "anole");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/***************************************************************************/
}
