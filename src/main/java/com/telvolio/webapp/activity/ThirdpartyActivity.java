package com.telvolio.webapp.activity;

/**
 * 打开其他域名的网址，与 WebActivity 相同
 */
public class ThirdpartyActivity extends WebActivity {
}
