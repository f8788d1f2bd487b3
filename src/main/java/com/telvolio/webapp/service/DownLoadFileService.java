/*
 * Started, never bound, service that applies one download command per start intent and then starts
 * waiting tasks. Stop, reload and delete each hand the intent's DownLoadMode to
 * DownloadTaskManager.stop with a different code, and the object stop returns is the one acted on.
 * Any other action, including none, only starts waiting tasks.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.modes.DownLoadMode;

import java.io.File;

// 开始/暂停/重新下载/删除; extra 是副本, 按 URL 找下载中的对象
public class DownLoadFileService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through
        // startService intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        String action = intent.getAction();
        DownLoadMode mode = (DownLoadMode) intent.getSerializableExtra("DownLoadMode");
        if ("ACTION_STOP".equals(action)) {
            manager.stop(this, mode, 1);
        } else if ("ACTION_Reload".equals(action)) {
            // Clearing and re-queuing use the object stop returns rather than the extra, so they
            // affect the instance the manager tracks.
            mode = manager.stop(this, mode, 4);
            mode.clearData();
            manager.addDownloadTask(mode);
        } else if ("ACTION_DEL".equals(action)) {
            // The save path also comes from the object stop returns; the boolean from delete is
            // not checked.
            new File(manager.stop(this, mode, 5).getSavePath()).delete();
        }
        // 之后都开始等待中的任务
        manager.start(this);
        // If the process is killed, the system does not restart the service, so queued commands
        // are not redelivered.
        return START_NOT_STICKY;
    }
}
