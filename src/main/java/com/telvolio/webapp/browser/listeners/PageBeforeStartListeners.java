/*
 * Collects PageBeforeStartListener instances; the interface declares no methods and this class
 * offers only add, with no dispatch.
 */
package com.telvolio.webapp.browser.listeners;

import java.util.ArrayList;
import java.util.List;

public class PageBeforeStartListeners {
    private final List<PageBeforeStartListener> listeners = new ArrayList<>();

    public interface PageBeforeStartListener {
    }

    public void add(PageBeforeStartListener listener) {
        listeners.add(listener);
    }
}
