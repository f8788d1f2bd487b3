/*
 * Queues download records and runs at most two at a time, each on its own thread, resuming a file
 * from its current length with an HTTP Range request. Every state change is written to the
 * database and posted on the default EventBus. The manager's monitor guards the queue, the running
 * list and every running record. A task checks under that lock that it is still in running before
 * each write, so once stop or exitDownLoad removes it, the thread returns without touching the
 * file or the record. A task that ends on its own removes itself and calls start again to fill the
 * free slot.
 */
package com.telvolio.webapp.download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.modes.DownLoadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.greenrobot.event.EventBus;

// 下载队列: 同时最多两个下载线程, 进度存库并通过 EventBus 发出
public class DownloadTaskManager {
    private static DownloadTaskManager instance;
    private final LinkedList<DownLoadMode> queue = new LinkedList<>();
    private final List<Task> running = new ArrayList<>();
    private Context context;

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    // 不在队列或下载中时加入等待队列
    public synchronized void addDownloadTask(DownLoadMode mode) {
        // Duplicates are found by equals, which compares urls only, so a second record with the
        // same url is ignored.
        if (!queue.contains(mode) && find(mode) == null) {
            queue.add(mode);
        }
    }

    // 开始等待中的任务
    public synchronized void start(Context context) {
        // Threads and exitDownLoad pass this stored context to save, so start must run before any
        // task exists.
        this.context = context.getApplicationContext();
        // Fills free slots up to two. With one task running and three queued, one more starts and
        // two stay queued.
        while (running.size() < 2 && !queue.isEmpty()) {
            Task task = new Task(queue.poll());
            running.add(task);
            task.start();
        }
    }

    // 移出队列或停止下载, 置为 state 后存库通知; 返回管理器持有的对象(没有时为传入的)
    public synchronized DownLoadMode stop(Context context, DownLoadMode mode, int state) {
        // A record found in neither list still gets the new state and is saved, and the caller's
        // object is returned.
        int i = queue.indexOf(mode);
        Task task = find(mode);
        if (i != -1) {
            mode = queue.remove(i);
        } else if (task != null) {
            // The thread is not interrupted; removal alone makes it return at its next check.
            running.remove(task);
            mode = task.mode;
        }
        mode.downState = state;
        save(context, mode);
        return mode;
    }

    // 退出时暂停正在下载的任务, 清空等待队列
    public synchronized void exitDownLoad() {
        queue.clear();
        for (Task task : running) {
            // 1 marks the record paused, so it can later resume from the file length.
            task.mode.downState = 1;
            save(context, task.mode);
        }
        running.clear();
    }

    // 存库并通知界面
    private void save(Context context, DownLoadMode mode) {
        // The DAO config is rebuilt on every call: database loadfile.db, version 1, in the
        // download directory.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName("loadfile.db");
        config.setDbDir(Constants.getDowloadDir(context));
        config.setDbVersion(1);
        DownloadModeDb.getInstance(context, config).saveOrUpdate(mode);
        EventBus.getDefault().post(mode);
    }

    private Task find(DownLoadMode mode) {
        for (Task task : running) {
            if (task.mode.equals(mode)) {
                return task;
            }
        }
        return null;
    }

    private class Task extends Thread {
        final DownLoadMode mode;

        Task(DownLoadMode mode) {
            this.mode = mode;
        }

        // 从文件已有长度续传; 移出 running 后不再写文件和 mode
        @Override
        public void run() {
            File file = new File(mode.getSavePath());
            // A missing file has length 0, so the request asks for the whole body.
            long start = file.length();
            // 3 means complete; an IOException anywhere below turns it into 1.
            int state = 3;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(mode.getUrl()).openConnection();
                conn.setRequestProperty("Range", "bytes=" + start + "-");
                // Only 206 means the server honoured the range. Example: with 1000 bytes on disk,
                // a 206 of length 4000 appends, giving progress 1000 and total 5000. A 200 of
                // length 5000 overwrites the file, giving progress 0 and total 5000.
                boolean resume = conn.getResponseCode() == 206;
                InputStream in = conn.getInputStream();
                OutputStream out;
                synchronized (DownloadTaskManager.this) {
                    if (!running.contains(this)) {
                        return;
                    }
                    out = new FileOutputStream(file, resume);
                    mode.progress = resume ? start : 0;
                    // When the length is unknown (-1), total keeps its old value.
                    if (conn.getContentLengthLong() > 0) {
                        mode.total = mode.progress + conn.getContentLengthLong();
                    }
                    mode.downState = 2;
                    save(context, mode);
                }
                try (in; out) {
                    long last = System.currentTimeMillis();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        synchronized (DownloadTaskManager.this) {
                            if (!running.contains(this)) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            mode.progress += n;
                            // Saves progress at most once per 200 ms. The final state is saved
                            // after the loop.
                            if (System.currentTimeMillis() - last >= 200) {
                                last = System.currentTimeMillis();
                                save(context, mode);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                state = 1;
            }
            synchronized (DownloadTaskManager.this) {
                // remove returns false when stop or exitDownLoad already took this task, so their
                // state is kept and no new task is started here.
                if (running.remove(this)) {
                    mode.downState = state;
                    save(context, mode);
                    // The lock is reentrant, so calling synchronized start while holding it is
                    // allowed.
                    DownloadTaskManager.this.start(context);
                }
            }
        }
    }
}
