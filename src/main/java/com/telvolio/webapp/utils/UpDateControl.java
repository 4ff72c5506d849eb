/*
 * Asks the server whether a newer build exists for this package and version code, and depending on
 * the reply shows an exit-only dialog, offers an update, or fetches the package in the background.
 * Every download goes to the single file "update.app" on external storage, and the version it
 * belongs to is stored through SPUtils under "updateVersionCode" so a later check can install it
 * without downloading again. Installation goes ahead only when the archive's package name and
 * signature set match the installed app; otherwise the file is deleted. The dialog fields are
 * shared between the callbacks and destory(), and the notification fields are filled by
 * setUpNotification before upDate's download callbacks use them.
 */
package com.telvolio.webapp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.SingleButtonDialog;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.modes.UpdateMode;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpDateControl {

    /**
     * Used for resources, dialogs, preferences, package lookups and launching the installer; the
     * install intent adds FLAG_ACTIVITY_NEW_TASK so that launch does not need an activity context.
     */
    private Context context;
    /**
     * Kept as fields so the click listeners can hide the dialog and destory() can dismiss it; each
     * new server reply replaces the previous reference.
     */
    private CustomDialog customDialog = null;
    private SingleButtonDialog singleButtonDialog = null;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * One id for every post, so progress updates replace the same notification and
     * cancel(NOTIFY_ID) removes it.
     */
    private static final int NOTIFY_ID = 0;

    public UpDateControl(Context context) {
        this.context = context;
    }

    /**
     * Always asks the user before downloading, and returns at once when Utils.isNetworkAvailable
     * reports 0.
     */
    public void checkUpDate() {
        if (Utils.isNetworkAvailable(context) == 0)
            return;
        ServerAPI apiWrapper = MainApplication.getServerAPI();
        // The request carries the endpoint string resource, the package name and the current
        // version code as a decimal string.
        final Call<UpdateMode> call = apiWrapper.getUpdateInfo(context.getResources().getString(R.string.api_updata), Utils.getAppPackageName(context), String.valueOf(Utils.longVersionCode(context)));
        call.enqueue(new Callback<UpdateMode>() {
            @Override
            public void onResponse(Call<UpdateMode> call, Response<UpdateMode> response) {
                final UpdateMode updateMode;
                // Retrofit gives a null body for non-success responses, so such replies are
                // ignored silently.
                if (response.body() == null)
                    return;
                updateMode = response.body();
                // An ERROR_CODE reply takes precedence over the version check and shows a dialog
                // whose only button exits the whole app through ScreenManager.
                if (TextUtils.equals(updateMode.getCode(), UpdateMode.ERROR_CODE)) {
                    singleButtonDialog = new SingleButtonDialog(context, updateMode.getMsg(),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    singleButtonDialog.hide();
                                    ScreenManager.getScreenManager().AppExit();
                                }
                            });
                    singleButtonDialog.show(updateMode.getDatas().getTitle(), updateMode.getMsg(), updateMode.getDatas().getSite(), updateMode.getDatas().getSign(), " 确定");
                } else if (Utils.longVersionCode(context) < updateMode.getDatas().getV_no()) {
                    customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customDialog.hide();
                            upDate(updateMode.getDatas().getPath());
                        }
                    });
                    // The update counts as forced only when the flag is exactly "1"; null, empty
                    // or any other value gives the dismissible dialog. A forced dialog cannot be
                    // closed with back or by touching outside it.
                    if (!TextUtils.isEmpty(updateMode.getDatas().getForce()) && "1".equals(updateMode.getDatas().getForce())) {
                        customDialog.setCanceledOnTouchOutside(false);
                        customDialog.setCancelable(false);
                        customDialog.show2(updateMode.getMsg());
                    } else
                        customDialog.show("发现最新版本\n", "稍后再说", "马上更新");
                }

            }

            @Override
            public void onFailure(Call<UpdateMode> call, Throwable t) {
                Log.d("update", t.toString());
            }

        });
    }

    /**
     * Variant that prefers a background fetch: when Utils.isNetworkAvailable returns 1 it
     * downloads silently and only offers installation once a file for that exact version is
     * already on disk; on other connections it asks first and downloads with a progress
     * notification. When no newer version exists it deletes any leftover package.
     */
    public void checkUpDate1() {
        if (Utils.isNetworkAvailable(context) == 0)
            return;
        ServerAPI apiWrapper = MainApplication.getServerAPI();
        final Call<UpdateMode> call = apiWrapper.getUpdateInfo(context.getResources().getString(R.string.api_updata), Utils.getAppPackageName(context), String.valueOf(Utils.longVersionCode(context)));
        call.enqueue(new Callback<UpdateMode>() {
            @Override
            public void onResponse(Call<UpdateMode> call, Response<UpdateMode> response) {
                final UpdateMode updateMode;
                if (response.body() == null)
                    return;
                updateMode = response.body();
                if (TextUtils.equals(updateMode.getCode(), UpdateMode.ERROR_CODE)) {
                    singleButtonDialog = new SingleButtonDialog(context, updateMode.getMsg(),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    singleButtonDialog.hide();
                                    ScreenManager.getScreenManager().AppExit();
                                }
                            });
                    singleButtonDialog.show(updateMode.getDatas().getTitle(), updateMode.getMsg(), updateMode.getDatas().getSite(), updateMode.getDatas().getSign(), " 确定");
                } else if (Utils.longVersionCode(context) < updateMode.getDatas().getV_no()) {
                    // Only the value 1 leads to the silent download; any other nonzero value falls
                    // through to the prompt branch.
                    if (Utils.isNetworkAvailable(context) == 1) {
                        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.app");
                        // The cached file is reused only if the stored version string equals the
                        // server's v_no: stored "13" with server 13 offers installation, while
                        // server 14 starts a new download.
                        if (file.exists() && (updateMode.getDatas().getV_no() + "").equals(SPUtils.get(context, "updateVersionCode", ""))) {
                            customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    customDialog.hide();
                                    installAPK(file);
                                }
                            });
                            if (!TextUtils.isEmpty(updateMode.getDatas().getForce()) && "1".equals(updateMode.getDatas().getForce())) {
                                customDialog.setCanceledOnTouchOutside(false);
                                customDialog.setCancelable(false);
                                customDialog.show2(updateMode.getMsg());
                            } else
                                customDialog.show("发现最新版本\n", "稍后再说", "马上更新");
                        } else {
                            // No dialog appears on this pass; the install prompt comes on a later
                            // check once the file and stored version match.
                            downloadApp(updateMode.getDatas().getPath());
                            // The version is stored as soon as the download starts, so the next
                            // check treats whatever is at the fixed path as belonging to this
                            // version.
                            SPUtils.put(context, "updateVersionCode", updateMode.getDatas().getV_no() + "");
                        }
                    } else {
                        customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                customDialog.hide();
                                // The file and stored version are checked again at click time,
                                // since either may have changed while the dialog was open.
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.app");
                                if (file.exists() && (updateMode.getDatas().getV_no() + "").equals(SPUtils.get(context, "updateVersionCode", ""))) {
                                    installAPK(file);
                                } else {
                                    upDate(updateMode.getDatas().getPath());
                                    SPUtils.put(context, "updateVersionCode", updateMode.getDatas().getV_no() + "");
                                }
                            }
                        });
                        if (!TextUtils.isEmpty(updateMode.getDatas().getForce()) && "1".equals(updateMode.getDatas().getForce())) {
                            customDialog.setCanceledOnTouchOutside(false);
                            customDialog.setCancelable(false);
                            customDialog.show2(updateMode.getMsg());
                        } else
                            customDialog.show("发现最新版本\n", "稍后再说", "马上更新");
                    }
                } else {
                    // When the app is already current, a leftover package is removed so it cannot
                    // be offered on a later check.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.app");
                    if (file.exists())
                        file.delete();
                }
            }

            @Override
            public void onFailure(Call<UpdateMode> call, Throwable t) {
                Log.d("update", t.toString());
            }

        });
    }

    /**
     * Silent download to the fixed path, done only while external storage is mounted; all
     * callbacks are empty, so neither success nor failure is reported.
     */
    public void downloadApp(String newPath) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.app";
            File updateFile = new File(target);
            // An old file is removed first so the target path holds only this download.
            if (updateFile.exists())
                updateFile.delete();
            HttpUtils http = new HttpUtils();
            // Timeout in milliseconds, ten seconds.
            http.configTimeout(10000);
            http.download(newPath, target, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> info) {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }

    /**
     * Same download as downloadApp, but shows a progress notification and opens the installer on
     * success; setUpNotification must run before the download because every callback uses
     * mNotificationManager and mBuilder.
     */
    public void upDate(String newPath) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.app";
            File updateFile = new File(target);
            if (updateFile.exists())
                updateFile.delete();
            setUpNotification();
            HttpUtils http = new HttpUtils();
            http.configTimeout(10000);
            http.download(newPath, target, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> info) {
                    mNotificationManager.cancel(NOTIFY_ID);
                    // info.result is the downloaded file, which installAPK verifies before
                    // launching anything.
                    installAPK(info.result);
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // The percentage is computed in long before the cast: total 2,000,000 and
                    // current 500,000 give 50,000,000 / 2,000,000 = 25.
                    int result = (int) ((current * 100) / total);
                    mBuilder.setProgress(100, result, false);
                    mBuilder.setTicker("正在下载...");
                    mBuilder.setContentTitle("正在下载...");
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    super.onLoading(total, current, isUploading);

                }

                @Override
                public void onStart() {
                    mBuilder.setTicker("开始下载...");
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    super.onStart();

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed download only removes the notification; no retry is made.
                    mNotificationManager.cancel(NOTIFY_ID);
                }
            });
        }
    }

    /**
     * A null file or a signature mismatch means the file is deleted, if present, and no installer
     * is shown.
     */
    private void installAPK(File apkFile) {
        if (apkFile == null || !matchesInstalledSignature(apkFile)) {
            if (apkFile != null && apkFile.exists())
                apkFile.delete();
            return;
        }
        // The app cache folder and the current time go to Browser.clearCacheFolder before control
        // passes to the system installer.
        Browser.clearCacheFolder(context, context.getCacheDir(), System.currentTimeMillis());
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type makes the ACTION_VIEW intent resolve to the package
        // installer.
        i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * Returns false when the archive cannot be parsed, names a different package, either signature
     * array is null or empty, or any exception is thrown. Signatures are compared as sets, so
     * order and duplicates do not matter: {A} against {A} passes, {A,B} against {A} fails.
     */
    private boolean matchesInstalledSignature(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName))
                return false;
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0)
                return false;
            return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            Log.d("update", e.toString());
            return false;
        }
    }

    private Notification mNotification;

    private void setUpNotification() {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        // Tapping the notification opens MainActivityFixup once, because FLAG_ONE_SHOT lets the
        // PendingIntent be used a single time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 200, new Intent(context, MainActivityFixup.class), PendingIntent.FLAG_ONE_SHOT);
        // The builder starts at 0 of 100 with a ticker, and the same builder is then updated by
        // upDate's callbacks.
        mBuilder.setContentIntent(contentIntent).setTicker("准备下载...").setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setProgress(100,
                        0, false);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    /**
     * Dismisses and clears whichever dialogs are showing; calling it again does nothing because
     * the fields are then null. Downloads and notifications already running are left as they are.
     */
    public void destory() {
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }

        if (singleButtonDialog != null) {
            singleButtonDialog.dismiss();
            singleButtonDialog = null;
        }
    }
}
