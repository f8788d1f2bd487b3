package com.telvolio.webapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.telvolio.kitawfi.R;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.service.DownLoadFileService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {
    static final String APP = "http://127.0.0.1:18080/app.apk", SLOW = APP.replace("app.", "slow/app.");
    Context ctx = RuntimeEnvironment.getApplication();
    ActivityController<DownLoadManageActivity> c;

    @After
    public void leave() {
        if (c != null) c.destroy();
        c = null;
    }

    @Test
    public void pageDownloadsFileOnceIntoDownloadDir() throws Exception {
        MainActivity main = launch();
        Browser browser = page(main, 0).getBrowser();
        LocalServer.load(browser);
        js(browser, "openDownLoadFile");
        String cls = DownLoadManageActivity.class.getName();
        assertEquals(cls, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        js(browser, "downloadFile", APP);
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(cls, in.getComponent().getClassName());
        assertEquals(APP, in.getStringExtra("URL"));
        assertEquals("app.apk", in.getStringExtra("fileName"));
        assertEquals("application/vnd.android.package-archive", in.getStringExtra("mimetype"));
        open(in);
        DownLoadMode m = db().findDataByUrl(APP);
        String dir = Constants.getDowloadDir(ctx);
        File f = new File(dir, "app.apk");
        assertEquals(4, m.downState);
        assertTrue(f.exists() && f.length() == 0);
        assertTrue(text(c.get().findViewById(R.id.tv_savepath)).contains(dir));
        run();
        done(APP);
        assertEquals("app.apk", text(row(R.id.tv_name)));
        assertEquals("300 kB / 300 kB", text(row(R.id.tv_size)));
        open(in);
        assertEquals(1, db().findAll().size());
    }

    @Test
    public void rowButtonsPauseStartReloadAndDelete() throws Exception {
        open(SLOW);
        run();
        until(SLOW, 2);
        Thread.sleep(100);
        tap(R.id.btn_control);
        File f = new File(until(SLOW, 1).getSavePath());
        long len = f.length();
        Thread.sleep(200);
        assertEquals(len, f.length());
        tap(R.id.btn_control);
        done(SLOW);
        tap(R.id.btn_reload);
        assertTrue(f.length() < 300_000);
        done(SLOW);
        tap(R.id.btn_delete);
        assertFalse(f.exists());
        assertEquals(5, db().findDataByUrl(SLOW).downState);
    }

    @Test
    public void leavingPausesAndReopeningQueuesWaitingAndRunning() throws Exception {
        open(SLOW);
        run();
        until(SLOW, 2);
        leave();
        File f = new File(until(SLOW, 1).getSavePath());
        long len = f.length();
        open(APP);
        leave();
        DownLoadMode m = db().findDataByUrl(APP);
        m.downState = 2;
        db().saveOrUpdate(m);
        open(new Intent());
        assertEquals(3, list().getAdapter().getItemCount());
        run();
        done(APP);
        assertEquals(1, db().findDataByUrl(SLOW).downState);
        assertEquals(len, f.length());
    }

    void open(Object in) {
        leave();
        if (in instanceof String) in = new Intent(ctx, DownLoadManageActivity.class).putExtra("URL", (String) in).putExtra("fileName", ((String) in).replaceAll("\\W", ""));
        c = Robolectric.buildActivity(DownLoadManageActivity.class, (Intent) in).setup();
    }

    void run() {
        Robolectric.buildService(DownLoadFileService.class, shadowOf(c.get()).getNextStartedService()).create().startCommand(0, 1);
    }

    void tap(int id) {
        row(id).performClick();
        run();
    }

    View row(int id) {
        ShadowLooper.idleMainLooper();
        return list().getChildAt(1).findViewById(id);
    }

    RecyclerView list() {
        return c.get().findViewById(R.id.recycler_view);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    DownloadModeDb db() {
        DbUtils.DaoConfig d = new DbUtils.DaoConfig(ctx);
        d.setDbName("loadfile.db");
        d.setDbDir(Constants.getDowloadDir(ctx));
        d.setDbVersion(1);
        return DownloadModeDb.getInstance(ctx, d);
    }

    DownLoadMode until(String url, int state) throws Exception {
        DownLoadMode m;
        for (int i = 0; (m = db().findDataByUrl(url)).downState != state && i < 500; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return m;
    }

    void done(String url) throws Exception {
        DownLoadMode m = until(url, 3);
        assertEquals(3, m.downState);
        assertArrayEquals(LocalServer.FILES.get("/app.apk"), Files.readAllBytes(new File(m.getSavePath()).toPath()));
    }
}
