/*
 * Hosts the app's web pages as WebFragments tagged page0, page1 and so on: one per bottom tab, or
 * a single home page. It also manages an optional left drawer menu, a splash dialog and an update
 * check. initView creates or reuses the fragments and adds tab views whose tag is the page index;
 * showPage shows one page, hides the rest and records it in current. The back key, activity
 * results and drawer-menu URLs all go to pages[current]. A CheckUpdate event from EventBus queries
 * the update endpoint and may offer a download through DownLoadManageActivity.
 */
package com.telvolio.webapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.CheckUpdate;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主界面: 网页(底部tab时每个tab一页), 左侧菜单, 启动页, 版本更新
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private LinearLayout bottomTab;
    /**
     * Array index equals the tab index and the number in the fragment tag.
     */
    private WebFragment[] pages;
    private int current; // 显示中的页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; EventBus delivers CheckUpdate posts to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        // 启动页
        if (savedInstanceState == null) {
            // Skipped on recreation, where savedInstanceState is non-null.
            new SplashFragment().show(getFragmentManager(), "splash");
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        bottomTab = (LinearLayout) findViewById(R.id.bottomTab);
        boolean isTab = getResources().getBoolean(R.bool.is_bottom_menu);
        // In single-page mode both arrays hold one entry, so the loop runs once; with tabs,
        // tab_titles needs at least as many entries as tab_urls because titles[i] is read for
        // every URL.
        String[] titles = isTab ? getResources().getStringArray(R.array.tab_titles) : new String[]{""};
        String[] urls = isTab ? getResources().getStringArray(R.array.tab_urls) : new String[]{getString(R.string.home_url)};
        pages = new WebFragment[urls.length];
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < urls.length; i++) {
            // 恢复时沿用已有的页
            pages[i] = (WebFragment) fm.findFragmentByTag("page" + i);
            if (pages[i] == null) {
                Bundle bundle = new Bundle();
                bundle.putString("url", urls[i]);
                bundle.putString("titleText", titles[i]);
                bundle.putBoolean("isFirstLoad", true);
                pages[i] = WebFragment.newInstance();
                pages[i].setArguments(bundle);
                // All new pages go into one transaction that is committed after the loop.
                ft.add(R.id.content, pages[i], "page" + i);
            }
            if (isTab) {
                TextView tab = new TextView(this);
                tab.setText(titles[i]);
                tab.setGravity(Gravity.CENTER);
                // onClick reads this tag back as the page index.
                tab.setTag(i);
                tab.setOnClickListener(this);
                // Zero width with weight 1 splits the bar equally among the tabs.
                bottomTab.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
        ft.commit();
        if (isTab) {
            bottomTab.setVisibility(View.VISIBLE);
        }
        // This show/hide transaction is committed after the add transaction above, so it applies
        // to the added pages.
        showPage(0);

        if (getResources().getBoolean(R.bool.is_left_menu)) {
            ListView leftMenu = (ListView) findViewById(R.id.leftMenu);
            leftMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                    getResources().getStringArray(R.array.left_menu_titles)));
            leftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // left_menu_urls is indexed in parallel with left_menu_titles; the value
                    // "about" opens AboutActivity instead of loading a page.
                    String url = getResources().getStringArray(R.array.left_menu_urls)[position];
                    if ("about".equals(url)) {
                        startActivity(new Intent(mcontext, AboutActivity.class));
                    } else {
                        pages[current].getBrowser().loadUrl(url);
                    }
                    closeLeftMenu();
                }
            });
        } else {
            // Without a left menu, the drawer is locked closed so a swipe cannot open it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void showPage(int index) {
        current = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == index) {
                ft.show(pages[i]);
            } else {
                ft.hide(pages[i]);
            }
            // In single-page mode bottomTab has no children, so only the fragment show/hide runs.
            if (bottomTab.getChildCount() > i) {
                ((TextView) bottomTab.getChildAt(i)).setTextColor(ContextCompat.getColor(this,
                        i == index ? R.color.tab_selected : R.color.tab_normal));
            }
        }
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        // 底部tab: 再次点击当前tab则刷新
        int index = (Integer) view.getTag();
        // Only tab views get this listener, so the tag is always an Integer page index.
        if (index == current) {
            pages[index].onTabReselect();
        } else {
            showPage(index);
        }
    }

    // JS回调来自非UI线程
    public void openLeftMenu() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    public void closeLeftMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
    }

    /**
     * visibility takes a View visibility constant such as View.GONE.
     */
    public void controlBottomTabLayout(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomTab.setVisibility(visibility);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 网页能后退则后退
        if (keyCode == KeyEvent.KEYCODE_BACK && pages[current].canGoback()) {
            pages[current].getBrowser().goBack();
            return true;
        }
        // When the page cannot go back, or for other keys, the default handling applies.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the visible page.
        pages[current].onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 启动页结束后检查更新
     */
    public void onEventMainThread(CheckUpdate event) {
        // The event's fields are not read; its arrival only triggers the request to the configured
        // update URL.
        MainApplication.getServerAPI().checkUpdate(getString(R.string.api_update)).enqueue(new Callback<CheckUpdate>() {
            @Override
            public void onResponse(Call<CheckUpdate> call, Response<CheckUpdate> response) {
                final CheckUpdate update = response.body();
                try {
                    // A null body or a remote versionCode not above the installed one ends here,
                    // e.g. remote 12 against installed 12 shows nothing; a lookup failure also
                    // just returns.
                    if (update == null || update.getVersionCode() <= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                // The dialog is built on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(update);
                    }
                });
            }

            // Network failures are ignored, with no retry and no message.
            @Override
            public void onFailure(Call<CheckUpdate> call, Throwable t) {
            }
        });
    }

    private void showUpdateDialog(final CheckUpdate update) {
        new AlertDialog.Builder(this)
                .setTitle("发现新版本 " + update.getVersionName())
                .setMessage(update.getContent())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mcontext, DownLoadManageActivity.class);
                        intent.putExtra("URL", update.getUrl());
                        // The file name is guessed from the URL; the APK MIME type is fixed and
                        // the length is passed as 0.
                        intent.putExtra("fileName", URLUtil.guessFileName(update.getUrl(), null, null));
                        intent.putExtra("mimetype", "application/vnd.android.package-archive");
                        intent.putExtra("contentLength", 0L);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
