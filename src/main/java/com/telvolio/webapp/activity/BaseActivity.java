/*
 * Serves as the base class for the app's screens. onCreate registers each instance with
 * ScreenManager, fixes the screen orientation and reads navigation and loading flags from
 * resources. It then calls initView, initTitle and initData in that order for subclasses to fill
 * in. The JavaScript callback and click methods are empty so subclasses override only what they
 * need, and analytics session calls are paired in onResume and onPause.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.LoadDialog;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, Browser.WebViewJavaScripteCallback {

    protected boolean isFirstLoad = true;
    protected boolean isLoading;
    protected boolean isNavMenu;
    protected Context mcontext;
    protected int mNavColor;
    protected boolean isNavLayout;
    protected LoadDialog loadingView = null;
    protected String loadGifName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置ActivityManager管理类
        ScreenManager.getScreenManager().addActivity(this);
        //进入应用时与js一致
        String spOrientation = (String) SPUtils.get(this, "js_orientation", "");
        boolean is_portrait = getResources().getBoolean(R.bool.is_portrait);
        // A saved js_orientation wins over the is_portrait resource: "2" forces landscape and "1"
        // forces portrait. Any other non-empty value leaves the default, and only when nothing is
        // saved does a true is_portrait force portrait.
        if (!TextUtils.isEmpty(spOrientation)) {
            if ("2".equals(spOrientation)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if ("1".equals(spOrientation)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (is_portrait) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        isNavLayout = getResources().getBoolean(R.bool.is_nav);
        if (isNavLayout) {
            // mNavColor and isNavMenu are read only when the nav bar is enabled; otherwise they
            // keep 0 and false.
            mNavColor = ContextCompat.getColor(this, R.color.nav_color);
            isNavMenu = getResources().getBoolean(R.bool.is_nav_menu);
        }
        //初始化
        mcontext = this;
        MobclickAgent.setDebugMode(true);

        initView();
        initTitle();
        initData();

        // The loading dialog is built only after the hooks, so loadingView is still null inside
        // initView, initTitle and initData.
        isLoading = getResources().getBoolean(R.bool.is_loading);
        if (isLoading) {
            loadingView = new LoadDialog(this);
            loadGifName = getResources().getString(R.string.load_animation);
        }


    }

    public void initTitle() {

    }

    /**
     * 具体子类重写业务逻辑
     */
    public void initData() {

    }

    public void initView() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call made in onCreate.
        ScreenManager.getScreenManager().finishActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mcontext);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A showing loading dialog is dismissed on pause so it is not left up while the activity
        // is in the background.
        if (loadingView != null) {
            if (loadingView.isShowing()) {
                loadingView.dismiss();
            }
        }
        if (mcontext != null) {
            MobclickAgent.onPause(mcontext);
        }
    }

    /**
     * 具体子类重写这个屏幕方向改变事件
     *
     * @param jsOrientation 传入方向为1为竖屏，2为横屏
     */
    @Override
    public void onScreenOrientation(String jsOrientation) {
    }

    /**
     * 具体子类重写该方法唤醒其他浏览器
     */
    @Override
    public void onAwakeOtherBrowser() {

    }

    /**
     * JS导航栏回调
     *
     * @param navigatorStyle
     */
    @Override
    public void controlNavigatorLayout(String navigatorStyle) {
    }

    /**
     * JS设置底部tab
     *
     * @param tabbarStyle
     */
    @Override
    public void controlBottomTabLayout(String tabbarStyle) {
    }

    /**
     * JS设置侧滑菜单
     *
     * @param menuStyle
     */
    @Override
    public void controlLeftMenuLayout(String menuStyle) {
    }


}
