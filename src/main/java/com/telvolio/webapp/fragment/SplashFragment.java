/*
 * Shows a full-screen, non-cancelable startup dialog that ends the splash in one of three ways. On
 * first run it opens the guide; on later runs it shows a cached advert image for the advert's own
 * delay; in every other case it closes at once. onStart reads the first-run flag and starts a
 * timer, and the timer's callback picks the path. Every path ends in dismiss(), which posts a
 * CheckUpdate event in most cases and records that the first run is over. When a network is
 * present, onStart also asks DownloadAdveService to refresh the advert data for the next launch.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kitawfi.R;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SplashFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Milliseconds to wait before the splash decides what to show; also the default advert display
     * time.
     */
    public static final long delayTime = 3000L;
    ImageView mAdveImage;
    TextView tv_about;
    TextView mSkip;
    /**
     * Boxed Boolean read in onStart and unboxed in the timer and in dismiss(), so onStart must run
     * before either of them.
     */
    private Boolean mIsfirst;
    private boolean mIsGuidImages;

    //显示引导广告,判断是否是首次安装,是否有广告生成

    private AdveMode adveMode;
    private String adveURL;
    /**
     * Replaced by the deserialized advert's delay; postDelayed treats it as milliseconds.
     */
    private Long adveShowTime = delayTime;
    private boolean is_copyright;// 是否需要底部logo
    /**
     * Set in onCreateView and used later by Glide, the preferences and the download service.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        return inflater.inflate(R.layout.activity_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdveImage = (ImageView) view.findViewById(R.id.ivAdvertisement);
        mAdveImage.setOnClickListener(this);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        mSkip = (TextView) view.findViewById(R.id.btnSkip);
        mSkip.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Back presses cannot close the dialog, so only the timers and the two click targets end
        // the splash.
        setCancelable(false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Defaults to true when the key is absent, so a fresh install takes the guide path.
        mIsfirst = (Boolean) SPUtils.get(getActivity(), "isfirst", true);
        mIsGuidImages = getResources().getBoolean(R.bool.is_guid_images);
        is_copyright = getResources().getBoolean(R.bool.is_copyright);
        if (is_copyright) {
            String versionName = Utils.longVersionName(context);
            String inside_version_code = getResources().getString(R.string.inside_version_code);
            String copyright = getResources().getString(R.string.copyright) + " V" + versionName + inside_version_code;
            tv_about.setText(copyright);
            tv_about.setVisibility(View.VISIBLE);
        }
        // A new timer is posted on every onStart, so each return to the started state schedules
        // another decision.
        redirectByTime();
        adveURL = getResources().getString(R.string.api_adve);
        startDownloadAdveService();

    }

    private void redirectByTime() {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // in lifecycle callbacks.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // On first run the guide opens only if the fragment is resumed when the timer
                // fires; otherwise this callback does nothing.
                if (mIsfirst) {
                    if (isResumed()) {
                        showGuide();
                    }
                } else {
                    if (getActivity() != null) {

                        // Each missing piece ends the splash at once: no cached name, external
                        // storage missing or not mounted, no file, no serialized advert, or any
                        // exception while loading.
                        if (TextUtils.isEmpty((String) SPUtils.get(getActivity(), "advName", ""))) {
                            dismiss();
                            return;
                        }

                        File cacheDir = context.getExternalCacheDir();
                        String cacheImageName = (String) SPUtils.get(getActivity(), "advName", "");
                        // getStorageState reports the state of the storage volume that holds
                        // cacheDir; anything other than mounted means the cached image cannot be
                        // read.
                        if (cacheDir == null || !Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(cacheDir))) {
                            dismiss();
                            return;
                        }
                        try {

                            File file = new File(cacheDir, cacheImageName);
                            if (!file.exists()) {
                                dismiss();
                                return;
                            }
                            // Glide decodes the file asynchronously and scales it to fit inside
                            // the view.
                            Glide.with(context)
                                    .load(file)
                                    .fitCenter()
                                    .into(mAdveImage);
                            String ser = (String) SPUtils.get(context, "advObject", "");
                            mSkip.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(ser)) {
                                adveMode = (AdveMode) ObjectSerializer.deserialize(ser);
                                // The advert's configured delay replaces the default 3000 ms
                                // before the closing timer is started.
                                adveShowTime = adveMode.getDatas().getAd_delay_time();
                                mSkip.setVisibility(View.VISIBLE);
                                startShowAdve();
                            } else {
                                dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed deserialization or any other exception still closes the
                            // splash instead of leaving it on screen.
                            dismiss();
                        }
                    }
                }
            }
        }, delayTime);
    }

    /**
     * 如果有网络,则去获得最新的广告数据
     */
    private void startDownloadAdveService() {
        // A result of 0 is treated as no network, and no download is started.
        if (Utils.isNetworkAvailable(context) != 0) {
            DownloadAdveService.startDownloadAdve(context);
        }
    }

    /**
     * The guide fragment is shown on top first; the splash closes one second later, so the guide
     * remains visible.
     */
    public void showGuide() {

        if (mIsGuidImages) {
            GuideFragment guideFragment = new GuideFragment();
            guideFragment.show(getFragmentManager(), "guideFragment");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }


    @Override
    public void dismiss() {
        // When the fragment is no longer added, calls do nothing, which covers timers or clicks
        // that arrive after the splash has gone.
        if (isAdded()) {
            boolean isGuidImages = getResources().getBoolean(R.bool.is_guid_images);

            // The update check is skipped only on a first run with guide images enabled. With
            // isfirst=true and guides on, no event is posted; any other combination posts one.
            if (!mIsfirst || !isGuidImages) {
                EventBus.getDefault().post(new CheckUpdate());
            }
            // Clearing the flag makes the next launch take the advert path.
            SPUtils.put(getActivity(), "isfirst", false);

            // State loss is allowed because the delayed callbacks can fire after the activity has
            // saved its state.
            dismissAllowingStateLoss();
        }


    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * 开始计时广告时间进行跳转
     */
    private void startShowAdve() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, adveShowTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdvertisement:
                // adveMode is set only after an advert was deserialized, so taps on the image
                // before that, or when there is no advert, are ignored.
                if (adveMode != null) {

                    synchronized (SplashFragment.class) {

                        Intent intent = new Intent(context, WebActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes the advert's target address to WebActivity under the "url" key.
                        bundle.putString("url", adveMode.getDatas().getAd_url());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // The splash closes after the activity starts, so returning from the
                        // advert page shows the app and not the splash.
                        dismiss();
                    }
                }
                break;
            case R.id.btnSkip:
                synchronized (SplashFragment.class) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
