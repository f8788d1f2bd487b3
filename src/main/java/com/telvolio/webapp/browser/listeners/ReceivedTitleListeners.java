/*
 * Registry of page-title listeners: add appends one, and run calls each in registration order, as
 * BrowserChromeClient.onReceivedTitle does for each new title.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;
import java.util.List;

public class ReceivedTitleListeners {
    private final List<ReceivedTitleListener> listeners = new ArrayList<>();

    public interface ReceivedTitleListener {
        void run(Context context, Browser browser, String title);
    }

    /**
     * WebActivity adds one here to mirror the title into its nav bar.
     */
    public void add(ReceivedTitleListener listener) {
        listeners.add(listener);
    }

    public void run(Context context, Browser browser, String title) {
        for (ReceivedTitleListener l : listeners) {
            l.run(context, browser, title);
        }
    }
}
