/*
 * Eagerly created singleton. onDealMsg registers a click handler on the push agent for the given
 * context, and message clicks are handled here only after that call.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.content.Intent;

import com.telvolio.webapp.activity.WebActivity;
import com.umeng.message.PushAgent;

/**
 * 推送消息处理
 */
public class PushManage {

    private static final PushManage instance = new PushManage();

    public static PushManage getInstance() {
        return instance;
    }

    // 点击消息时用 WebActivity 打开消息中的链接
    public void onDealMsg(Context context) {
        PushAgent.getInstance(context).setMessageClickHandler(new PushAgent.MessageClickHandler() {
            @Override
            public void onClick(Context context, String url) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", url);
                // The handler's context need not be an Activity, and starting an activity from a
                // non-activity context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
