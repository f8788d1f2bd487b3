/*
 * Sets up process-wide services when the application starts. Crash reporting is tagged with the
 * inside_version_code string resource and the package name. Push messaging starts only when a
 * boolean resource enables it. A Retrofit client is built, and its ServerAPI proxy is kept in a
 * static field that the rest of the app reads through getServerAPI.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telvolio.kitawfi.R;
import com.telvolio.webapp.api.HttpLogInterceptor;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.manage.PushManage;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;

import java.io.File;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {


    private File extStorageAppBasePath;
    private File extStorageAppCachePath;

    private static ServerAPI serverAPI;

    private PushAgent mPushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this.getApplicationContext());
        String appVersion;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        strategy.setAppVersion(getResources().getString(R.string.inside_version_code)); //App的版本
        strategy.setAppPackageName(getPackageName());  //App的包名

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        //消息推送
        if (getResources().getBoolean(R.bool.is_push_message)) {
            PushManage.getInstance().onDealMsg(getApplicationContext());//初始化消息推送
            PushAgent.getInstance(getApplicationContext());
        }

        // The network interceptor sees each request and response as sent over the wire, Gson
        // converts JSON bodies, and Retrofit resolves ServerAPI's relative paths against the base
        // URL.
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new HttpLogInterceptor()).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://server.example").addConverterFactory(GsonConverterFactory.create()).client(client).build();
        serverAPI = retrofit.create(ServerAPI.class);
    }

    /**
     * Returns null until onCreate has run; Android runs it before any activity or service of the
     * app is created.
     */
    public static ServerAPI getServerAPI() {
        return serverAPI;
    }
}
