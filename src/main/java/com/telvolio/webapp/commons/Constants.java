/*
 * Holds a static helper that returns the download folder path.
 */
package com.telvolio.webapp.commons;

import android.content.Context;

import java.io.File;

public class Constants {

    // 下载目录(外部存储不可用时用内部目录)，不存在时创建
    public static String getDowloadDir(Context context) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        // The result of mkdirs is not checked; it is false when the folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
