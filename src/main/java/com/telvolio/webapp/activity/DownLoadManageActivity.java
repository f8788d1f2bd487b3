/*
 * Lists download records kept in a local xUtils database and drives them through
 * DownLoadFileService. initView builds the list and registers with EventBus. initData stores or
 * resets the record named by the launching Intent, loads all records, queues those in state 2 or 4
 * with DownloadTaskManager, and starts the service. Posted DownLoadMode updates reach
 * onEventMainThread, which swaps them into the list and redraws their rows. The adapter's delete,
 * reload, start and pause callbacks send matching actions to the service.
 */
package com.telvolio.webapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.telvolio.kitawfi.R;
import com.telvolio.webapp.adapter.DownLoadRecyclerViewAdapter2;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.service.DownLoadFileService;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.lidroid.xutils.DbUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManageActivity extends BaseActivity implements DownLoadRecyclerViewAdapter2.ControlListener {

    private RelativeLayout mNavLayout;
    // 导航条
    private TextView mTitle;
    //导航backAction
    private ImageView mBackAction;
    private RecyclerView recycler_view;
    private LinearLayoutManager linearLayoutManager;
    private DownLoadRecyclerViewAdapter2 mAdapter;
    private DbUtils.DaoConfig config;

    private int old_Position = -1;
    private final String savepath = "下载文件的存放路径为：";
    ProgressDialog dialog = null;

    private List<DownLoadMode> downLoadModes = new ArrayList<>();

    /**
     * Opens the screen without extras, so initData adds no record and only lists stored ones.
     */
    public static void openDownLoadManageActivity(Context context) {
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();
        // Unregistered in onDestroy; because BaseActivity calls initView before initData, the
        // adapter and layout manager already exist when events or notifyDataSetChanged arrive.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_download_manage);
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        mTitle = (TextView) findViewById(R.id.navTitle);

        mNavLayout.setBackgroundColor(mNavColor);

        mBackAction = (ImageView) findViewById(R.id.ivBack);
        mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
        mBackAction.setVisibility(View.VISIBLE);
        mBackAction.setOnClickListener(this);
        mTitle.setText("下载管理");


        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        dialog = new ProgressDialog(mcontext);

        linearLayoutManager = new LinearLayoutManager(this);

        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());

        // onEventMainThread finds indexes in the adapter's dataset but edits downLoadModes, so
        // both must keep the same order.
        mAdapter = new DownLoadRecyclerViewAdapter2(this, downLoadModes);
        // Single mode keeps at most one swiped row open, and any scroll state change below closes
        // all of them.
        mAdapter.setMode(Attributes.Mode.Single);

        mAdapter.setControlListener(this);
        //添加头部
        View header = LayoutInflater.from(this).inflate(R.layout.download_heard, recycler_view, false);
        ((TextView) header.findViewById(R.id.tv_savepath)).setText(savepath + Constants.getDowloadDir(this));
        // The header takes adapter position 0, so list index i is drawn at position i + 1.
        mAdapter.setHeaderView(header);
        recycler_view.setAdapter(mAdapter);

        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mAdapter.closeAllItems();
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // Every DownloadModeDb call in this class uses this config: database loadfile.db, version
        // 1, stored in the download directory.
        config = new DbUtils.DaoConfig(getApplicationContext());
        config.setDbName("loadfile.db");
        config.setDbDir(Constants.getDowloadDir(getApplicationContext()));        //数据库保存路径
        config.setDbVersion(1);

        //下载文件的地址(url)，下载文件的contentLength(长度)，下载文件的MIMETYPE（文件类型text/html、txt、application/octet-stream）
        String url = getIntent().getStringExtra("URL");
        String mimetype = getIntent().getStringExtra("mimetype");
        String fileName = getIntent().getStringExtra("fileName");
        // A missing contentLength extra gives 0, which becomes a new record's total.
        long contentLength = getIntent().getLongExtra("contentLength", 0);
        DownLoadMode downLoadMode;
        if (!TextUtils.isEmpty(url)) {
            downLoadMode = DownloadModeDb.getInstance(mcontext, config).findDataByUrl(url);
            // With no stored record for the URL, a new one is stamped with the current time and
            // set to state 4. Its file is created and it is saved.
            if (downLoadMode == null) {
                DownLoadMode newDownLoadMode = new DownLoadMode();
                newDownLoadMode.oldTimeMillis = System.currentTimeMillis();
                newDownLoadMode.setUrl(url);
                newDownLoadMode.total = contentLength;
                newDownLoadMode.setMimetype(mimetype);
                newDownLoadMode.setFileName(fileName);
                newDownLoadMode.setSavePath(mcontext);
                newDownLoadMode.downState = 4;
                newDownLoadMode.createFile();
                DownloadModeDb.getInstance(mcontext, config).saveBindingId(newDownLoadMode);
            } else {
                // 已有记录时重新置为等待状态
                if (downLoadMode.downState == 1) {
                    downLoadMode.downState = 4;
                } else if (downLoadMode.downState == 5) {
                    downLoadMode.downState = 4;
                    downLoadMode.createFile();
                }
                // State 1 and state 5 records have just been set back to state 4, with state 5
                // also recreating its file; a record in any other state is saved unchanged.
                DownloadModeDb.getInstance(mcontext, config).saveOrUpdate(downLoadMode);
            }
        }

        // Results are appended to downLoadModes; a null or empty result adds nothing.
        List<DownLoadMode> tempdownLoadModes = DownloadModeDb.getInstance(mcontext, config).findAll();
        if (tempdownLoadModes != null && tempdownLoadModes.size() > 0) {
            downLoadModes.addAll(tempdownLoadModes);
        }
        mAdapter.notifyDataSetChanged();

        for (int i = 0; i < downLoadModes.size(); i++) {
            DownLoadMode tempDownLoadMode = downLoadModes.get(i);
            // Queues each record in state 2 or 4, including one just added above, before the
            // service is started.
            if (tempDownLoadMode.downState == 2
                    || tempDownLoadMode.downState == 4) {
                DownloadTaskManager.getInstance().addDownloadTask(tempDownLoadMode);
            }
        }

        // Passing null makes start only send ACTION_START to the service.
        start(null);
    }

    private void start(DownLoadMode downLoadMode) {
        // A given record is cleared, set to state 4 and queued. The post reaches this activity's
        // onEventMainThread, which refreshes its row.
        if (downLoadMode != null) {
            //开始下载
            downLoadMode.clearData();
            downLoadMode.downState = 4;
            DownloadTaskManager.getInstance().addDownloadTask(downLoadMode);
            EventBus.getDefault().post(downLoadMode);
        }

        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction("ACTION_START");
        mcontext.startService(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(this);

        //退出时，暂停线程
        DownloadTaskManager.getInstance().exitDownLoad();
    }

    /**
     * 接受传递信息
     *
     * @param downLoadMode
     */
    public void onEventMainThread(DownLoadMode downLoadMode) {
        //隐藏等待界面
        if (downLoadMode.downState == 5) {
            // A state 5 event hides the dialog that delete shows.
            if (dialog != null) {
                dialog.hide();
            }
        }
        // indexOf relies on DownLoadMode.equals to match the posted object to its row; an object
        // not in the list is ignored.
        int index = mAdapter.getmDataset().indexOf(downLoadMode);
        if (index != -1) {
            downLoadModes.remove(index);
            downLoadModes.add(index, downLoadMode);
            //下载中只更新可见范围内的条目
            if (downLoadMode.downState == 2) {
                // Visible positions count the header, so index i sits at position i + 1; with
                // first 3 and last 8, indexes 2 to 8 pass the check below.
                int fristPos = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                if (index + 1 >= fristPos && index <= lastPos) {
                    mAdapter.updata(linearLayoutManager, downLoadMode, index + 1);
                }
            } else {
                // In other states, only the single row at index + 1 is redrawn.
                mAdapter.notifyItemRangeChanged(index + 1, 1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void delete(int position, DownLoadMode downLoadMode) {
        // Replaces the dialog field with a shown progress dialog, which stays up until a state 5
        // event arrives.
        dialog = ProgressDialog.show(mcontext, "提示", "请稍等正在删除...");
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction("ACTION_DEL");
        // putExtra here requires DownLoadMode to be Serializable or Parcelable.
        intent.putExtra("DownLoadMode", downLoadMode);
        mcontext.startService(intent);
    }

    @Override
    public void reload(int position, DownLoadMode downLoadMode) {
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction("ACTION_Reload");
        intent.putExtra("DownLoadMode", downLoadMode);
        mcontext.startService(intent);
    }

    @Override
    public void start(int position, DownLoadMode downLoadMode) {
        // Routes the adapter's start callback to the private start, which clears and requeues the
        // record.
        start(downLoadMode);
    }

    @Override
    public void pause(int position, DownLoadMode downLoadMode) {
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction("ACTION_STOP");
        intent.putExtra("DownLoadMode", downLoadMode);
        mcontext.startService(intent);
    }
}
