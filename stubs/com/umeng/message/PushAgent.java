// Stand-in for the Umeng push SDK's PushAgent: keeps aliases and hands a message click to the set handler.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;
    private Context context;
    // alias -> type
    public final Map<String, String> aliases = new HashMap<>();
    private MessageClickHandler handler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void addAlias(String alias, String type) {
        aliases.put(alias, type);
    }

    public void removeAlias(String alias, String type) {
        aliases.remove(alias);
    }

    public void setMessageClickHandler(MessageClickHandler handler) {
        this.handler = handler;
    }

    // A message carrying a url was clicked.
    public void clickMessage(String url) {
        handler.onClick(context, url);
    }

    public interface MessageClickHandler {
        void onClick(Context context, String url);
    }
}
