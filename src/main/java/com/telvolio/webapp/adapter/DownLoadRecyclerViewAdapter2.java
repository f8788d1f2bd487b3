/*
 * RecyclerView adapter for download records with a header row and swipeable item rows. One click
 * handler per row maps the holder's current adapter position back to a list index and calls
 * ControlListener delete, reload, pause or start, chosen by button id and download state. updata
 * repaints a visible row in place during progress updates, and show is the single place that
 * writes a row's views from a DownLoadMode.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.telvolio.kitawfi.R;
import com.telvolio.webapp.modes.DownLoadMode;

import java.util.List;

// 下载列表: 位置 0 是头部, 下标 i 在位置 i + 1; 左滑出重新下载和删除
public class DownLoadRecyclerViewAdapter2 extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<DownLoadMode> mDataset;
    /**
     * Must be set before the first view holder is created, since view type 0 wraps this view
     * directly.
     */
    private View headerView;
    private ControlListener controlListener;

    public interface ControlListener {
        void delete(int position, DownLoadMode downLoadMode);

        void reload(int position, DownLoadMode downLoadMode);

        void start(int position, DownLoadMode downLoadMode);

        void pause(int position, DownLoadMode downLoadMode);
    }

    public DownLoadRecyclerViewAdapter2(Context context, List<DownLoadMode> dataset) {
        this.context = context;
        this.mDataset = dataset;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public List<DownLoadMode> getmDataset() {
        return mDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a download row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty dataset still shows it.
        return mDataset.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The same header view instance is wrapped, so only one header holder can exist.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // 点击时按当前位置取数据, 传出列表下标
        View.OnClickListener click = v -> {
            // e.g. adapter position 3 maps to list index 2.
            int index = holder.getAdapterPosition() - 1;
            DownLoadMode mode = mDataset.get(index);
            // Any open swipe menus close before the action runs.
            closeAllItems();
            if (v.getId() == R.id.btn_delete) {
                controlListener.delete(index, mode);
            } else if (v.getId() == R.id.btn_reload) {
                controlListener.reload(index, mode);
            } else if (mode.downState == 2 || mode.downState == 4) {
                // States 2 and 4 are the ones whose button show labels 暂停, so a click pauses them;
                // any other state starts.
                controlListener.pause(index, mode);
            } else {
                controlListener.start(index, mode);
            }
        };
        // One listener serves all three buttons and tells them apart by view id.
        for (int id : new int[]{R.id.btn_control, R.id.btn_reload, R.id.btn_delete}) {
            view.findViewById(id).setOnClickListener(click);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0) {
            // The header at position 0 gets no binding; rows are bound for swiping and then
            // filled.
            bindSwipe((SwipeLayout) holder.itemView);
            show(holder.itemView, mDataset.get(position - 1));
        }
    }

    // 下载中只刷新可见行, 不重新绑定
    public void updata(LinearLayoutManager manager, DownLoadMode mode, int position) {
        // position is an adapter position, header included; off-screen rows return null and are
        // skipped until bound normally.
        View view = manager.findViewByPosition(position);
        if (view != null) {
            show(view, mode);
        }
    }

    /**
     * Progress is progress * 100 / total in integer math, e.g. 512 of 2048 bytes gives 25; a total
     * of 0 shows 0 and avoids dividing by zero.
     */
    private void show(View view, DownLoadMode mode) {
        ((TextView) view.findViewById(R.id.tv_name)).setText(mode.getFileName());
        ((TextView) view.findViewById(R.id.tv_size)).setText(Formatter.formatFileSize(context, mode.progress)
                + " / " + Formatter.formatFileSize(context, mode.total));
        ((ProgressBar) view.findViewById(R.id.progress_bar))
                .setProgress(mode.total > 0 ? (int) (mode.progress * 100 / mode.total) : 0);
        Button control = view.findViewById(R.id.btn_control);
        // State 3 shows 完成 with the button disabled, states 2 and 4 show 暂停, and any other state
        // shows 开始.
        control.setText(mode.downState == 3 ? "完成" : mode.downState == 2 || mode.downState == 4 ? "暂停" : "开始");
        control.setEnabled(mode.downState != 3);
    }
}
