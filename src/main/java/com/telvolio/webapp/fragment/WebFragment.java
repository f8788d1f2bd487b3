/*
 * Hosts one web page inside MainActivity, with an optional top bar, pull-to-refresh and an error
 * panel with a reload button. The url, the title and the first-load flag come from the fragment
 * arguments, and the bar and menu flags come from the base class. The root view and the Browser
 * are built once and reused when the view is recreated. Listeners registered on the Browser keep
 * the loading view, the refresh spinner, the error panel and the title in step with page start,
 * ready, error and title events. Commands from the page, such as orientation, bar visibility, the
 * left menu and opening another browser, reach the overrides at the end and are forwarded to
 * MainActivity.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaria.pullrefreshlibrary.PullRefreshLayout;
import com.telvolio.kitawfi.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;

public class WebFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnTabReselectListener, PullRefreshLayout.OnRefreshListener {

    /**
     * Created in initView; methods that check for null can run before the view exists.
     */
    private Browser browser;
    private ImageView share;
    private MainActivity mMainActivity;
    /**
     * While true, a page start shows neither the spinner nor the loading view; the first ready or
     * error event clears it.
     */
    private boolean isFirstLoad = true; //是否是第一次加载网页
    private String titleText = "";
    private String url;
    private View layoutError;
    private ImageView imgReload;
    private PullRefreshLayout mSwipeLayout;
    /**
     * Resource flag that enables pull-to-refresh and the spinner shown when the tab is reselected.
     */
    private boolean is_Refresh;
    private ActionMenuPopuWindow popuWindow;
    private RelativeLayout mNavigateLayout;
    private ImageView mLeftMenu;
    private boolean isLeftMenu;
    /**
     * Set by a pull or a tab reselect and cleared on page ready; at page start it chooses the
     * spinner over the loading view.
     */
    private boolean isPullRefreshAction;// 是否是下拉加载

    public static WebFragment newInstance() {

        return new WebFragment();
    }


    /**
     * Does nothing until initView has created the browser.
     */
    public void setBrowserLayerType(int type) {

        if (browser != null) {
            browser.setLayerType(type, null);
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The popup menu exists only when both the bar and its menu are enabled and a menu
            // config is present; this fragment receives its item clicks.
            if (isNav && isNavMenu) {
                if (mNavMenuConfig != null) {
                    popuWindow = new ActionMenuPopuWindow(getContext(), mNavMenuConfig.getNavigtionMenu());
                    popuWindow.onEventCallback(this);
                }
            }
            // getBoolean returns false when the key is missing, so such a bundle shows the loading
            // view on the very first page start.
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root view is detached from its old parent, because a view can have only one
        // parent. Otherwise inflation and initView run once, so the browser and its listeners
        // survive view recreation.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            Log.d("tag", "fragment oncreate()()()()---------------------------------------");
            mRootView = inflater.inflate(R.layout.fragment_web, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // Sets the inherited title view, which the title listener below also updates.
        title = ((TextView) getView().findViewById(R.id.navTitle));
        title.setText(titleText);
    }


    @Override
    protected void initView() {
    }

    @Override
    protected void initView(View v) {
        //是否开启导航条
        if (!isNav) {
            v.findViewById(R.id.navLayout).setVisibility(View.GONE);
        } else {
            mNavigateLayout = (RelativeLayout) v.findViewById(R.id.navLayout);
            mNavigateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nav_color));
            if (isNavMenu) {
                // The right-hand button appears only when the menu list is non-empty, so
                // onItemClick always has items to index.
                if (mNavMenuConfig != null && !mNavMenuConfig.getNavigtionMenu().isEmpty()) {
                    share = ((ImageView) v.findViewById(R.id.share));
                    // The icon is looked up by the name stored in a string resource.
                    share.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.nav_right_icon)));
                    share.setOnClickListener(this);
                    share.setVisibility(View.VISIBLE);
                }
            }
            isLeftMenu = getResources().getBoolean(R.bool.is_left_menu);
            if (isLeftMenu) {
                mLeftMenu = (ImageView) v.findViewById(R.id.ivOpenLeft);
                mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.nav_left_icon)));
                mLeftMenu.setVisibility(View.VISIBLE);
                mLeftMenu.setOnClickListener(this);
            }

        }

        browser = (Browser) v.findViewById(R.id.browser);
        browser.setJsCallback(this);
        //视频全屏控制view
        browser.setVideoFullView(((FrameLayout) getActivity().findViewById(R.id.frameLayout)));
        layoutError = v.findViewById(R.id.layoutError);
        imgReload = ((ImageView) v.findViewById(R.id.imgReload));
        imgReload.setOnClickListener(this);
        browser.loadUrl(url);

        /**
         * swipelayout下拉刷新
         */
        mSwipeLayout = ((PullRefreshLayout) v.findViewById(R.id.id_swipe_ly));
        is_Refresh = getResources().getBoolean(R.bool.is_Refresh);
        mSwipeLayout.setEnabled(is_Refresh);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setRefreshStyle(5);

        // Browser监听
        browser.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
            @Override
            public void run(Context context, final Browser browser, final String url) {
                // Any finished page ends first-load mode and the pull state, so later page starts
                // show an indicator.
                isFirstLoad = false;

                mSwipeLayout.setRefreshing(false);
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                // The error panel is hidden only while the browser itself is visible.
                if (browser.isShown()) {
                    layoutError.setVisibility(View.GONE);
                }
                // Posting the JavaScript call queues it on the browser, so it runs after this
                // callback returns.
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.loadBaseUrl("javascript:appFinishiLoad()");
                    }
                });
            }
        });
        browser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser mbrowser, String url, Bitmap favicon) {
                Log.d("tag", "onstart start");
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mSwipeLayout.setRefreshing(false);
                } else {
                    // After the first load, a pull or reselect shows the spinner and any other
                    // navigation shows the loading view.
                    if (!isFirstLoad) {
                        if (isPullRefreshAction) {
                            mSwipeLayout.setRefreshing(true);
                        } else {
                            if (loadingView != null) {
                                loadingView.show();
                            }
                        }
                    }
                }

            }
        });
        browser.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser mbrowser, String url) {
                isFirstLoad = false;
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mSwipeLayout.setRefreshing(false);
                if (!layoutError.isShown()) {
                    layoutError.setVisibility(View.VISIBLE);
                }
            }
        });
        browser.receivedTitleListeners.add(new ReceivedTitleListeners.ReceivedTitleListener() {
            @Override
            public void run(Context context, Browser mbrowser, String titleStr) {
                // The page title is used only when the arguments gave no title. After it is filled
                // once, later page titles are ignored.
                if (TextUtils.isEmpty(titleText)) {
                    titleText = titleStr;
                    title.setText(titleText);
                }

            }
        });
    }

    @Override
    protected void initData() {
    }

    public Browser getBrowser() {
        return browser;
    }

    public void setBrowser(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the browser's handler; the browser must already exist, or this
        // call fails.
        browser.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        if (Utils.isNetworkAvailable(context) != 0) {
            isPullRefreshAction = true;
            // If the current page is Browser.errorUrl, going back returns to the page before the
            // error instead of reloading the error page.
            if (browser != null && browser.getUrl() != null && browser.getUrl().equals(Browser.errorUrl)) {
                browser.goBack();
            } else {
                browser.reload();
            }
        } else {
            Utils.showToast(context, "暂无网络");
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgReload:
                // The browser is made visible before reloading, so the ready listener will then
                // hide the error panel.
                browser.setVisibility(View.VISIBLE);
                browser.reload();
                break;
            case R.id.ivOpenLeft:
                mMainActivity.openLeftMenu();
                break;
            case R.id.share:
                if (popuWindow != null) {
                    // Opens the menu below the share button, moved up by 5 pixels.
                    popuWindow.showAsDropDown(share, 0, -5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same menu list that was given to the popup.
        NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
        switch (itemData.getId()) {
            case 100: {//share
                String browserTitle = browser.getTitle();
                String content = browser.description;
                // For example, a page with an empty description and title "News" shares "News" as
                // both the title and the content.
                if (TextUtils.isEmpty(content)) {
                    content = browserTitle;
                }
                L.d(content);
                String targetUrl = browser.getUrl();
                ShareItem shareItem = new ShareItem(browserTitle, content, String.valueOf(R.mipmap.ic_launcher), targetUrl);
                OverrideUrlUtils.share(context, shareItem);
                break;
            }
            case 200: { //扫一扫
                OverrideUrlUtils.qrcoderWithCallback(getContext());
                break;
            }
        }
        // The popup closes after any item, including ids that match neither case.
        popuWindow.dismiss();
    }

    @Override
    public void onTabReselect() {
        //重新点击刷新
        if (browser != null) {
            String currentUrl = browser.getUrl();
            // Reloads the fragment's own url only when the browser has moved away from its
            // original address; if the current address is empty or still the original, nothing
            // happens.
            if (!TextUtils.isEmpty(currentUrl) && !browser.getmOriginalUrl().equals(currentUrl)) {
                if (is_Refresh) {
                    isPullRefreshAction = true;
                    mSwipeLayout.setRefreshing(true);
                }
                browser.loadUrl(url);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading view left over from before the pause.
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null) {
            browser.onResume();
        }
    }

    @Override
    public void onPause() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null) {
            browser.onPause();
        }
        super.onPause();
    }


    public boolean canGoback() {
        if (browser != null) {
            return browser.canGoBack();
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onScreenOrientation(String orientation) {

        // "2" forces landscape and "1" forces portrait; other values leave the orientation as it
        // is. The value is saved under js_orientation in every case.
        if ("2".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("1".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SPUtils.put(context, "js_orientation", orientation);
    }

    @Override
    public void onAwakeOtherBrowser() {
        final BrowserListDialog browserListDialog = new BrowserListDialog();
        // The URL is set in a posted runnable, so it is applied after the dialog's show has been
        // requested below.
        browser.post(new Runnable() {
            @Override
            public void run() {
                browserListDialog.setUrl(browser.getUrl());
            }
        });
        browserListDialog.show(getFragmentManager(), "browserListDialog");
    }

    @Override
    public void controlNavigatorLayout(String status) {
        //是否关闭navagator
        if (isNav && mNavigateLayout != null) {
            // "1" shows the bar and "0" hides it; any other value is ignored. Posting runs the
            // change on the thread that owns the view.
            if ("1".equals(status)) {
                mNavigateLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mNavigateLayout.setVisibility(View.VISIBLE);
                    }
                });

            }
            if ("0".equals(status)) {
                mNavigateLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mNavigateLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void controlBottomTabLayout(String status) {
        //是否展示底部
        boolean isMenu = getResources().getBoolean(R.bool.is_bottom_menu);
        // The bottom tabs change only when the resource flag enables them; "1" shows them, "0"
        // hides them and other values are ignored.
        if (isMenu) {
            if ("1".equals(status)) {
                mMainActivity.controlBottomTabLayout(View.VISIBLE);
            }
            if ("0".equals(status)) {
                mMainActivity.controlBottomTabLayout(View.GONE);
            }
        }

    }

    @Override
    public void controlLeftMenuLayout(String status) {
        //是否展示左侧菜单
        boolean isMenu = getResources().getBoolean(R.bool.is_left_menu);
        // With the left menu enabled, "1" opens it and "0" closes it; other values do nothing.
        if (isMenu) {
            if ("1".equals(status)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(status)) {
                mMainActivity.closeLeftMenu();
            }
        }

    }
}
