/*
 * Registry of page-ready listeners: add appends one, and run calls each in registration order with
 * the context, browser and URL.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

public class PageReadyListeners {
    private final List<PageReadyListener> listeners = new ArrayList<>();

    public interface PageReadyListener {
        void run(Context context, Browser browser, String url);
    }

    /**
     * Duplicates are kept, so a listener added twice runs twice.
     */
    public void add(PageReadyListener listener) {
        listeners.add(listener);
    }

    public void run(Context context, Browser browser, String url) {
        for (PageReadyListener l : listeners) {
            l.run(context, browser, url);
        }
    }
}
