/*
 * Full-screen, non-cancelable splash dialog that decides what follows app start. onStart reads the
 * version code saved under "isfirst", starts a delay timer and, when the network allows, the ad
 * download service. When the timer fires, a changed version code leads to the guide; otherwise a
 * cached ad image is shown for its saved delay, or the splash closes. The closing paths run
 * through dismiss, which posts the update-check and "splashOk1" events according to the saved and
 * current version codes, then records the current code.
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
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 闪屏页
 */
public class SplashFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Wait in milliseconds before redirectByTime decides; adveShowTime starts at the same 3000 ms
     * and is replaced by the saved ad's delay.
     */
    public static final long delayTime = 3000L;
    /**
     * Version code stored at the last dismiss; it is 0 when nothing has been stored yet, which is
     * the first launch.
     */
    private int mSavedVersionCode;
    private Context context;
    private boolean mIsGuidImages;
    private boolean isAdve;
    private boolean is_copyright;
    private String adveURL;

    private Long adveShowTime = 3000L;

    private AdveMode adveMode;
    private ImageView mAdveImage;
    private TextView tv_about;


    private TextView mSkip;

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
        // setStyle must come before the dialog is created, which is why it is in onCreate; being
        // non-cancelable, the splash does not close on back, only through dismiss.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mSavedVersionCode = (Integer) SPUtils.get(getActivity(), "isfirst", 0);

        mIsGuidImages = getResources().getBoolean(R.bool.is_guid_images);
        isAdve = getResources().getBoolean(R.bool.is_adve);
        is_copyright = getResources().getBoolean(R.bool.is_copyright);

        if (is_copyright) {
            String versionName = Utils.longVersionName(context);
            String inside_version_code = getResources().getString(R.string.inside_version_code);
            String vname = getResources().getString(R.string.copyright) + " V" + versionName + inside_version_code;
        }

        // The timer starts before the network check, so the splash also closes when offline.
        redirectByTime();
        adveURL = getResources().getString(R.string.api_adve);

        // A result of 0 stops here without starting the ad download.
        if (Utils.isNetworkAvailable(context) == 0) {
            return;
        }
        startDownloadAdveService();

    }

    // 延迟后：新版本时显示引导页，否则显示缓存的广告图片，没有则关闭
    private void redirectByTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //这里是进入的第几个版本

                if (Utils.longVersionCode(context) != mSavedVersionCode) {
                    if (isResumed()) {
                        showGuide();
                    }
                } else if (getActivity() == null) {
                    return;
                } else {
                    // An empty ADV_NAME_KEY means no ad has been saved, so the splash closes at
                    // once.
                    if (TextUtils.isEmpty((String) SPUtils.get(getActivity(), Constants.ADV_NAME_KEY, ""))) {
                        //跳转到主页面
                        dismiss();
                    } else {
                        if (!isAdve) {
                            dismiss();
                            return;
                        }
                        String advName = (String) SPUtils.get(getActivity(), Constants.ADV_NAME_KEY, "");
                        //首先查看是否有sdcard，如果没有关闭
                        boolean isSdcardExist = context.getExternalCacheDir() != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(context.getExternalCacheDir()));
                        // The cached ad lives in the external cache dir, which must be there and
                        // mounted.
                        if (!isSdcardExist) {
                            dismiss();
                            return;
                        }
                        String  savePath = context.getExternalCacheDir().getAbsolutePath();
                        try {
                            // advName is a plain file name inside the external cache dir, for
                            // example "ad.jpg" resolves to ad.jpg in that dir.
                            File file = new File(savePath + File.separator + advName);
                            if (!file.exists()) {
                                // Nothing to show: dismissed below.
                            } else {
                                Glide.with(context).load(file).fitCenter().into(mAdveImage);
                                //开始显示
                                String ser = (String) SPUtils.get(context, Constants.ADV_OBJECT, "");
                                mSkip.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(ser)) {
                                    //取出广告页的实体对象
                                    adveMode = (AdveMode) ObjectSerializer.deserialize(ser);
                                    // The saved ad's delay replaces the 3000 ms default for the
                                    // timer in startShowAdve.
                                    adveShowTime = adveMode.getDatas().getAd_delay_time(); // 得到显示时间
                                    mSkip.setVisibility(View.VISIBLE);
                                    startShowAdve();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when the file is missing, when no ad object is saved, or when
                        // loading threw.
                        dismiss();

                    }
                }
            }
        }, delayTime);
    }

    //比如进入下载服务
    private void startDownloadAdveService() {
        if (Utils.isNetworkAvailable(context) == 0) {
            return;
        }
        if (!isAdve) {
            return;
        }
        DownloadAdveService.startDownloadAdve(context);
    }

    /**
     * The splash closes one second after the guide is shown; without guide images it simply closes
     * after that second.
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

        // The ad timer, skip and ad tap can each call dismiss; once the fragment has been removed,
        // later calls do nothing.
        if (isAdded()) {
            //是否存在引导页面
            boolean isGuidImages = getResources().getBoolean(R.bool.is_guid_images);

            //非首次进入或没有引导图片时检查更新
            if (mSavedVersionCode != 0 || !isGuidImages) {
                EventBus.getDefault().post(new CheckUpdate(0));
            }
            if (Utils.longVersionCode(context) == mSavedVersionCode || !isGuidImages) {
                EventBus.getDefault().post("splashOk1");
            }
            // Storing the current code makes the next launch take the ad path instead of the
            // guide.
            SPUtils.put(getActivity(), "isfirst", Utils.longVersionCode(context));
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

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
                // Taps count only after a saved AdveMode was loaded; the ad's page opens and the
                // splash closes behind it.
                if (adveMode != null) {
                    synchronized (SplashFragment.class) {
                        Intent intent = new Intent(context, WebActivity.class);
                        Bundle extra = new Bundle();
                        extra.putString(Constants.URL_PARAM, adveMode.getDatas().getAd_url());
                        intent.putExtras(extra);
                        startActivity(intent);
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
