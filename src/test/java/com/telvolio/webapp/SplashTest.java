package com.telvolio.webapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.activity.*;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {
    private ActivityController<? extends MainActivity> app;

    public static class NoStorage extends MainActivity {
        @Override
        public File getExternalCacheDir() {
            return null;
        }
    }

    private MainActivity start(boolean later) {
        close();
        app = track(Robolectric.buildActivity(MainActivity.class));
        if (later) SPUtils.put(app.get(), "isfirst", false);
        ShadowEnvironment.setExternalStorageState(app.get().getExternalCacheDir(), "mounted");
        return app.setup().get();
    }

    private void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private Fragment frag(String tag) {
        idle(0);
        return app.get().getFragmentManager().findFragmentByTag(tag);
    }

    private View view(int id) {
        return frag("splash").getView().findViewById(id);
    }

    private void closesAt(long ms) {
        idle(ms - 100);
        assertNotNull(frag("splash"));
        idle(200);
        assertNull(frag("splash"));
    }

    private AlertDialog dialog() throws Exception {
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstRunShowsGuide() {
        MainActivity a = start(false);
        assertTrue((((TextView) view(R.id.tv_about)).getText() + "").contains(a.getString(R.string.copyright) + " V1.0"));
        idle(2900);
        assertNull(frag("guideFragment"));
        idle(200);
        assertNotNull(frag("guideFragment"));
        closesAt(900);
        assertEquals(false, SPUtils.get(a, "isfirst", true));
    }

    @Test
    public void laterRunsShowAdvert() throws Exception {
        LocalServer.FILES.remove("/update.json");
        MainActivity a = start(true);
        closesAt(3000);
        Robolectric.buildService(DownloadAdveService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 100 && "".equals(SPUtils.get(a, "advObject", "")); i++) Thread.sleep(50);
        Path ad = a.getExternalCacheDir().toPath().resolve("" + SPUtils.get(a, "advName", ""));
        assertArrayEquals(LocalServer.FILES.get("/ad.png"), Files.readAllBytes(ad));
        start(true);
        idle(3100);
        assertEquals(View.VISIBLE, view(R.id.btnSkip).getVisibility());
        view(R.id.btnSkip).performClick();
        assertNull(frag("splash"));
        start(true);
        idle(3100);
        view(R.id.ivAdvertisement).performClick();
        Intent web = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/ad.html", web.getStringExtra("url"));
        assertNull(frag("splash"));
        start(true);
        closesAt(5000);
        assertNull(dialog()); // failed update checks show nothing
        close();
        app = track(Robolectric.buildActivity(NoStorage.class)).setup();
        closesAt(3000); // no external storage: no advert
    }

    @Test
    public void closingOffersNewerVersion() throws Exception {
        LocalServer.FILES.put("/update.json", "{\"versionCode\":1}".getBytes());
        start(true);
        closesAt(3000);
        assertNull(dialog());
        LocalServer.start();
        start(true);
        closesAt(3000);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent down = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(DownLoadManageActivity.class.getName(), down.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/app.apk", down.getStringExtra("URL"));
    }
}
