package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.telvolio.webapp.activity.DownLoadManageActivity;

/**
 * 把下载交给下载管理页面
 */
public class BrowserDownLoadListener implements DownloadListener {

    private final Context context;

    public BrowserDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("mimetype", mimetype);
        intent.putExtra("fileName", URLUtil.guessFileName(url, contentDisposition, mimetype));
        intent.putExtra("contentLength", contentLength);
        context.startActivity(intent);
    }

    // JS 指定的文件：类型按扩展名推断，长度未知
    public void downLoadFileByJS(String url) {
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        onDownloadStart(url, null, null, mimetype == null ? "application/octet-stream" : mimetype, 0);
    }
}
