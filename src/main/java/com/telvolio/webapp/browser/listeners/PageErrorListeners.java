/*
 * Registry of page-error listeners: add appends one, and run calls each in registration order with
 * the context, browser and URL.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

public class PageErrorListeners {
    private final List<PageErrorListener> listeners = new ArrayList<>();

    public interface PageErrorListener {
        void run(Context context, Browser browser, String url);
    }

    /**
     * Duplicates are kept, so a listener added twice runs twice.
     */
    public void add(PageErrorListener listener) {
        listeners.add(listener);
    }

    public void run(Context context, Browser browser, String url) {
        for (PageErrorListener l : listeners) {
            l.run(context, browser, url);
        }
    }
}
