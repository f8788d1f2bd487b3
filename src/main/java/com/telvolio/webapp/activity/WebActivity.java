/*
 * Single-page browser activity that loads the intent's "url" extra into a Browser view and routes
 * the back key and activity results into it. It can show a nav bar whose title tracks the page
 * title and whose back icon finishes the activity.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.utils.ResourcesUtil;

/**
 * 打开 Bundle 中 "url" 的网页
 */
public class WebActivity extends BaseActivity {

    private Browser browser;

    @Override
    public void initView() {
        // isNavLayout and mNavColor are inherited fields read just below.
        super.initView();
        setContentView(R.layout.activity_web);
        browser = (Browser) findViewById(R.id.browser);
        View navLayout = findViewById(R.id.navLayout);
        if (!isNavLayout) {
            navLayout.setVisibility(View.GONE);
        } else {
            navLayout.setBackgroundColor(mNavColor);
            final TextView title = (TextView) findViewById(R.id.navTitle);
            // 导航标题为网页标题
            browser.receivedTitleListeners.add(new ReceivedTitleListeners.ReceivedTitleListener() {
                @Override
                public void run(Context context, Browser browser, String text) {
                    title.setText(text);
                }
            });
            ImageView back = (ImageView) findViewById(R.id.ivBack);
            // The back icon is looked up by the resource name held in the nav_back_icon string.
            back.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
        }
        //视频全屏控制view
        browser.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));
        // The URL loads after the title listener is registered, so the first title reaches the nav
        // bar.
        browser.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View view) {
        // Only the nav back icon registers this listener.
        if (view.getId() == R.id.ivBack) {
            finish();
        }
    }

    // 返回键先在网页中后退
    @Override
    public void onBackPressed() {
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each registered listener gets the result, e.g. the file-chooser and QR handlers added by
        // BrowserChromeClient.
        browser.activityResult.run(requestCode, resultCode, data);
    }
}
