/*
 * Fans activity results out to listeners registered with add, passing each the context given at
 * construction.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 onActivityResult 分发给各监听
 */
public class ActivityResult {
    private final Context context;
    private final List<ActivityResultListener> listeners = new ArrayList<>();

    public interface ActivityResultListener {
        void run(Context context, int requestCode, int resultCode, Intent data);
    }

    public ActivityResult(Context context) {
        this.context = context;
    }

    public void add(ActivityResultListener listener) {
        listeners.add(listener);
    }

    /**
     * No filtering by requestCode happens here; each listener checks the code itself, in
     * registration order.
     */
    public void run(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener l : listeners) {
            l.run(context, requestCode, resultCode, data);
        }
    }
}
