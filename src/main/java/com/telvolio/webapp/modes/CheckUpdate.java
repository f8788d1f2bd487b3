/*
 * Update-check result. It has getters only, so its fields are set only by code that writes them
 * directly.
 */
package com.telvolio.webapp.modes;

// 更新检查的返回
public class CheckUpdate {
    private int versionCode;
    private String versionName;
    private String url;// apk 地址
    private String content;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
