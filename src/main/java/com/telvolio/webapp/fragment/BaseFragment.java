/*
 * Abstract base for the app's fragments. It handles clicks and the Browser JavaScript callbacks
 * but leaves the callback methods to subclasses. Every hook here is empty, so a subclass overrides
 * only the ones it needs.
 */
package com.telvolio.webapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvolio.kitawfi.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.NavMenuConfig;

/**
 * Fragment基类: 配置在子类onCreate之前读好, 视图建好后依次 initView, initTitle, initData
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, Browser.WebViewJavaScripteCallback {

    protected boolean isNav;
    protected boolean isNavMenu;
    protected NavMenuConfig mNavMenuConfig;
    protected View mRootView;
    protected TextView title;
    protected LoadDialog loadingView;
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        isNav = getResources().getBoolean(R.bool.is_nav);
        // The nav menu flag counts only when the nav bar itself is enabled.
        isNavMenu = isNav && getResources().getBoolean(R.bool.is_nav_menu);
        // The menu config is a JSON string resource parsed with Gson.
        mNavMenuConfig = new Gson().fromJson(getString(R.string.nav_menu_config), NavMenuConfig.class);
        // When is_loading is false, loadingView stays null, so subclasses must check it before
        // use.
        if (getResources().getBoolean(R.bool.is_loading)) {
            loadingView = new LoadDialog(context);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initTitle();
        initData();
    }

    protected void initTitle() {
    }

    protected void initView() {
    }

    /**
     * This overload is not called by the base class; a subclass that needs it calls it itself.
     */
    protected void initView(View v) {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
