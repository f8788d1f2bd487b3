/*
 * Wraps an xUtils DbUtils handle for DownLoadMode records. getInstance builds a new handle from
 * the given config on each call and does not use the context argument.
 */
package com.telvolio.webapp.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.telvolio.webapp.modes.DownLoadMode;

import java.util.List;

// 下载记录的存取
public class DownloadModeDb {
    private final DbUtils db;

    private DownloadModeDb(DbUtils db) {
        this.db = db;
    }

    public static DownloadModeDb getInstance(Context context, DbUtils.DaoConfig config) {
        return new DownloadModeDb(DbUtils.create(config));
    }

    /**
     * A linear scan over every stored record that returns the first exact URL match, or null when
     * none match.
     */
    public DownLoadMode findDataByUrl(String url) {
        for (DownLoadMode mode : findAll()) {
            if (mode.getUrl().equals(url)) {
                return mode;
            }
        }
        return null;
    }

    // 插入并回写 id
    public void saveBindingId(DownLoadMode mode) {
        // Delegates to the same DbUtils.saveOrUpdate call as saveOrUpdate below.
        db.saveOrUpdate(mode);
    }

    public void saveOrUpdate(DownLoadMode mode) {
        db.saveOrUpdate(mode);
    }

    public List<DownLoadMode> findAll() {
        return db.findAll(DownLoadMode.class);
    }
}
