/*
 * Serializable download record, also used as the key in the download queue. Its identity is the
 * url alone, so records that differ only in path, name or progress count as the same download.
 */
package com.telvolio.webapp.modes;

import android.content.Context;

import com.telvolio.webapp.commons.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

// 下载记录; downState: 1 暂停/失败, 2 下载中, 3 完成, 4 等待, 5 文件已删除
public class DownLoadMode implements Serializable {
    public long id;
    public long oldTimeMillis;
    public long total;
    public long progress;
    public int downState;
    private String url;
    private String mimetype;
    private String fileName;
    private String savePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * fileName must be set before this call, or the path ends in "null".
     */
    public void setSavePath(Context context) {
        savePath = Constants.getDowloadDir(context) + File.separator + fileName;
    }

    // 创建空文件(已有则清空)
    public void createFile() {
        try {
            // FileOutputStream creates the file or truncates an existing one to zero bytes. A
            // failure is only printed.
            new FileOutputStream(savePath).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 从头下载
    public void clearData() {
        // total is left as is; only progress and the file are reset.
        progress = 0;
        createFile();
    }

    @Override
    public boolean equals(Object o) {
        // url must be non-null before equals or hashCode is used, or a NullPointerException is
        // thrown. Both use url only, so they stay consistent.
        return o instanceof DownLoadMode && url.equals(((DownLoadMode) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
