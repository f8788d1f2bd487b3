/*
 * Popup for the nav bar menu that lists the menu titles in a plain ListView, 150dp wide and as
 * tall as its content. Rows keep the order of the given list, so the click listener set through
 * onEventCallback can map a position back to its menu entry.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvolio.webapp.modes.NavMenuConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航栏右上角菜单
 */
public class ActionMenuPopuWindow extends PopupWindow {

    private ListView listView;

    public ActionMenuPopuWindow(Context context, List<NavMenuConfig.NavigtionMenu> menus) {
        super(context);
        List<String> titles = new ArrayList<>();
        // Only titles are shown; ids stay with the caller, who resolves them from the clicked
        // position.
        for (NavMenuConfig.NavigtionMenu menu : menus) {
            titles.add(menu.getTitle());
        }
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        setContentView(listView);
        // Converts 150dp to pixels; for example, density 2.0 gives 300px.
        setWidth((int) (150 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击外部关闭
        setFocusable(true);
        setOutsideTouchable(true);
        // An opaque white background; PopupWindow needs a background drawable for outside touches
        // to dismiss it on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * Until this is called, item clicks do nothing; a second call replaces the listener.
     */
    public void onEventCallback(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
