/*
 * Stateless static helpers over system services: app version name, connectivity, toasts, the
 * ANDROID_ID setting and the clipboard, each working from the given Context.
 */
package com.telvolio.webapp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

public class Utils {

    // 版本名
    public static String longVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, this returns an empty string, so callers never see
            // the exception.
            return "";
        }
    }

    // 网络是否可用, 0 为无网络
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network at all also gives 0; connected gives 1.
        return info != null && info.isConnected() ? 1 : 0;
    }

    public static void showToast(Context context, String msg) {
        // Toasts need a Looper thread, normally the main thread; OverrideUrlUtils calls this
        // inside runOnUi.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // 设备唯一编号 (ANDROID_ID)
    public static String getIMEI(Context context) {
        // Reading this setting needs no runtime permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 复制到剪贴板
    public static void clipboardManager(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the given text replaces the current primary clip as
        // plain text.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
