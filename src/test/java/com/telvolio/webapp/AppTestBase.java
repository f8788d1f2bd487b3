/*
 * Base for the app's Robolectric tests. Every activity controller passed through track is kept in
 * open and destroyed after each test. launch() builds MainActivity through setup() and then idles
 * the main looper for five seconds of virtual time, so posted startup work has run. js() reaches
 * the page bridge object by reflection and invokes a public method whose parameters are all
 * String.
 */
package com.telvolio.webapp;

import android.app.Activity;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Starts the local server; launches the app as its launcher does; calls the bridge as a page does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Controllers registered through track, in launch order; close() destroys each one.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        LocalServer.start();
    }

    /** Closes the activities a test opened, which would stay on EventBus for the next. */
    @After
    public void close() {
        // destroy takes each activity through onDestroy before the next test starts.
        for (ActivityController<?> controller : open) {
            controller.destroy();
        }
        open.clear();
    }

    /**
     * A test that builds an activity itself should wrap the controller here so close() destroys
     * it.
     */
    protected <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        open.add(controller);
        return controller;
    }

    protected MainActivity launch() {
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        // Advances Robolectric's virtual clock by five seconds, so delayed startup posts run
        // without real waiting.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return activity;
    }

    protected static WebFragment page(MainActivity activity, int index) {
        // Page fragments are tagged "page" plus their tab index; for example, index 1 looks up
        // "page1", and the result is null if that page was never added.
        return (WebFragment) activity.getSupportFragmentManager().findFragmentByTag("page" + index);
    }

    /**
     * Returns the bridge method's result after idling the main looper, so UI work the call posted
     * is done.
     */
    protected static Object js(Browser browser, String method, String... args) throws Exception {
        // Looks up the bridge object by the name it was registered under with
        // addJavascriptInterface.
        Object bridge = shadowOf(browser).getJavascriptInterface("local_telvolio_obj");
        Class<?>[] types = new Class<?>[args.length];
        // Every argument is a String, so the signature is String repeated args.length times, and
        // no args finds the no-parameter method.
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Lets the call succeed even when the bridge's own class is not public.
        m.setAccessible(true);
        // The cast passes args as the argument array rather than as one single argument.
        Object result = m.invoke(bridge, (Object[]) args);
        ShadowLooper.idleMainLooper();
        return result;
    }
}
