/*
 * Fetches the current ad description through the server API, downloads its image and saves it in
 * the external cache directory, then records the file name and the serialized model in preferences
 * for the next launch. Runs as an IntentService, so each start request is handled in turn on one
 * worker thread. A failure at any step is logged, and nothing new is stored.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 下载广告数据和图片, 存到外部缓存目录, 下次启动时显示
public class DownloadAdveService extends IntentService {
    private static final String TAG = "DownloadAdveService";

    public DownloadAdveService() {
        super(TAG);
    }

    /**
     * Callers need not build the intent; each call queues one more run on the worker thread.
     */
    public static void startDownloadAdve(Context context) {
        context.startService(new Intent(context, DownloadAdveService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the IntentService worker thread, so the synchronous execute() calls are
        // allowed, and every failure ends in the single catch below.
        try {
            retrofit2.Response<AdveMode> reply = MainApplication.getServerAPI().getAdve(getString(R.string.api_adve)).execute();
            AdveMode adveMode = reply.body();
            // Retrofit gives a null body for non-2xx replies, so an HTTP error becomes an
            // IOException that carries the status code.
            if (adveMode == null) {
                throw new IOException("advert reply " + reply.code());
            }
            String url = adveMode.getDatas().getAd_image();
            byte[] bytes;
            // try-with-resources closes the OkHttp Response and frees its connection even when the
            // status check throws.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("advert image reply " + response.code());
                }
                // The whole image is read into memory before any file is opened, so a failed
                // transfer creates no file.
                bytes = response.body().bytes();
            }
            // The file name is the URL's last path segment; for example, a URL ending in
            // /img/a.png gives a.png, and that name is saved below.
            String fileName = Uri.parse(url).getLastPathSegment();
            try (FileOutputStream out = new FileOutputStream(new File(getExternalCacheDir(), fileName))) {
                out.write(bytes);
            }
            // Preferences are written only after the file is saved, so a failure above keeps the
            // previous ad's name and data.
            SPUtils.put(this, "advName", fileName);
            // The model is stored as a Base64 string through ObjectSerializer, which requires
            // AdveMode to be Serializable.
            SPUtils.put(this, "advObject", ObjectSerializer.serialize(adveMode));
        } catch (Exception e) {
            // Errors are only logged; the IntentService stops itself once its queue is empty.
            Log.e(TAG, "广告下载失败", e);
        }
    }
}
