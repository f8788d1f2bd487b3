/*
 * Shows the about screen. BaseActivity.onCreate calls initView only after it has read isNavLayout
 * and mNavColor, so the navigation bar here is either hidden or colored and titled, with a back
 * button. That button's click finishes the activity.
 */
package com.telvolio.webapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

/**
 * AboutActivity
 * <p/>
 */
public class AboutActivity extends BaseActivity {
    private RelativeLayout mNavLayout;
    // 导航条
    private TextView mTitle;
    //导航backAction
    private ImageView mBackAction;
    private Bundle mBundle;
    //导航栏的内容
    private String mStrTitle = "关于";

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_about);
        mTitle = (TextView) findViewById(R.id.navTitle);

        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        if (!isNavLayout) {
            mNavLayout.setVisibility(View.GONE);
        } else {
            mTitle = (TextView) findViewById(R.id.navTitle);
            mNavLayout.setBackgroundColor(mNavColor);
            mTitle.setText(mStrTitle);

            // The back icon's mipmap is looked up by the name stored in the nav_back_icon string
            // resource.
            mBackAction = (ImageView) findViewById(R.id.ivBack);
            //ImageResource导航图标
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            // Clicks reach onClick, which finishes the activity only for ivBack.
            mBackAction.setOnClickListener(this);
        }

        // The label's final text comes from the last setText, the inside_version_code resource.
        TextView tv_code = (TextView) findViewById(R.id.tv_code);
        String versionName = Utils.longVersionName(mcontext);
        String inside_version_code = getResources().getString(R.string.inside_version_code);

        String code = " V" + versionName + inside_version_code;
        tv_code.setText(code);
        tv_code.setText(inside_version_code);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }
}
