// Stand-in for daimajia swipe's RecyclerSwipeAdapter: keeps the mode and the open SwipeLayouts.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Set<SwipeLayout> opened = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Multiple;

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : opened) {
            layout.close();
        }
        opened.clear();
    }

    // 绑定行时收起; 打开时登记, Single 模式先收起其他行
    protected void bindSwipe(SwipeLayout layout) {
        layout.close();
        layout.setSwipeListener(open -> {
            if (mode == Attributes.Mode.Single) {
                closeAllItems();
            }
            opened.add(open);
        });
    }
}
