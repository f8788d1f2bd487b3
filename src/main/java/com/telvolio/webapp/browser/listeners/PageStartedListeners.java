/*
 * Registry of page-started listeners: add appends one, and run calls each in registration order
 * with the context, browser, URL and favicon bitmap as received.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

public class PageStartedListeners {
    private final List<PageStartedListener> listeners = new ArrayList<>();

    public interface PageStartedListener {
        void run(Context context, Browser browser, String url, Bitmap favicon);
    }

    /**
     * Duplicates are kept, so a listener added twice runs twice.
     */
    public void add(PageStartedListener listener) {
        listeners.add(listener);
    }

    public void run(Context context, Browser browser, String url, Bitmap favicon) {
        for (PageStartedListener l : listeners) {
            l.run(context, browser, url, favicon);
        }
    }
}
