/*
 * Turns a URL passed from page script into an Intent for DownLoadManageActivity.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.telvolio.webapp.activity.DownLoadManageActivity;

/**
 * 把下载交给下载管理页面
 */
public class BrowserDownLoadListener {

    private final Context context;

    public BrowserDownLoadListener(Context context) {
        this.context = context;
    }

    // JS 指定的文件：类型按扩展名推断，长度未知
    public void downLoadFileByJS(String url) {
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        intent.putExtra("URL", url);
        // An extension with no known type falls back to application/octet-stream, while
        // guessFileName still receives the possibly null lookup result.
        intent.putExtra("mimetype", mimetype == null ? "application/octet-stream" : mimetype);
        intent.putExtra("fileName", URLUtil.guessFileName(url, null, mimetype));
        intent.putExtra("contentLength", 0L);
        context.startActivity(intent);
    }
}
