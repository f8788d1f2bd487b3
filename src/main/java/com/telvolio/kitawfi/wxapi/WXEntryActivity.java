package com.telvolio.kitawfi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Weixin Callback Activity.
 *
 */
public class WXEntryActivity extends WXCallbackActivity {

}
