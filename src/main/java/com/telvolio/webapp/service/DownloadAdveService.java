/*
 * Downloads the splash ad picture in the background. startDownloadAdve picks a cache directory
 * into a static field and starts the service. onHandleIntent then reads the previously stored ad
 * from preferences and asks the server for the current one asynchronously. The response is stored
 * serialized under ADV_OBJECT, and the picture is fetched into the cache directory unless the same
 * file name is already recorded under ADV_NAME_KEY. ADV_NAME_KEY is written only after a
 * successful download and cleared on download failure or a non-200 answer, so it names a picture
 * only when the last download finished.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadAdveService extends IntentService {

    private Context context;
    private static final String ACTION_DOWNLOAD_ADVE = "com.telvolio.democollections.service";

    private AdveMode old_AdveMode;
    /**
     * Static so the value set in startDownloadAdve is still there when downloadAdve runs in the
     * service instance.
     */
    private static String imageCachePath;


    public DownloadAdveService() {
        super("DownloadAdveService");
    }

    public static void startDownloadAdve(Context context) {


        //如果没有SD卡就在不需要缓存，这个方法就直接退出。
        imageCachePath = (context.getExternalCacheDir() == null) ? null :
                context.getExternalCacheDir().getAbsolutePath();
        // Falls back to the internal cache when no external cache dir exists; only if that path is
        // empty too does it return without starting.
        if (imageCachePath == null ) {
            imageCachePath = context.getCacheDir().getAbsolutePath();
            if (TextUtils.isEmpty(imageCachePath))
                return;

        }
        // The service is started only when external storage is mounted, even when the internal
        // cache was chosen above.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent = new Intent(context, DownloadAdveService.class);
            intent.setAction(ACTION_DOWNLOAD_ADVE);
            context.startService(intent);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as a field because the anonymous callbacks below use it for preferences and
        // resources.
        this.context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.d("onHandlerIntent(Intent intent"+Thread.currentThread().getId());
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_ADVE.equals(action)) {

                // An empty string means no ad was stored before, so old_AdveMode stays null and no
                // old file is compared or deleted.
                String ser = (String) SPUtils.get(context,Constants.ADV_OBJECT,"");
                if(!TextUtils.isEmpty(ser)){
                    try {
                        old_AdveMode = (AdveMode) ObjectSerializer.deserialize(ser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                requestAdveInfo();
            }
        }
    }



    /**
     * Requests the splash ad's info.
     */
    private void requestAdveInfo() {


        // A zero result from isNetworkAvailable means no network, and then no request is made.
        if(Utils.isNetworkAvailable(context) != 0){
            ServerAPI mServerAPI = MainApplication.getServerAPI();
            Call<AdveMode> adveModeCall = mServerAPI.getAdvInfo(
                    context.getResources().getString(R.string.api_adve),
                    Utils.getAppPackageName(context), Constants.AD);

            // enqueue returns at once and runs the callback later, so the download decision
            // happens outside onHandleIntent.
            adveModeCall.enqueue(new Callback<AdveMode>() {
                @Override
                public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                    AdveMode adveMode = response.body();
                    if (null != adveMode) {
                        String name ="";
                        if ("200".equals(adveMode.getCode())) {
                            if(!TextUtils.isEmpty(adveMode.getDatas().getAd_pic())) {
                                try {
                                    // The delay default is applied before serializing, so the
                                    // stored copy keeps it.
                                    if(adveMode.getDatas().getAd_delay_time()<=0){
                                        adveMode.getDatas().setAd_delay_time(3000L);
                                    }
                                    String ser = ObjectSerializer.serialize(adveMode);

                                    SPUtils.put(context, Constants.ADV_OBJECT,ser);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if(old_AdveMode!=null){
                                 // The name after the last slash is what downloadAdve saves under,
                                 // so ".../img/a1.png" gives "a1.png".
                                 String newName = adveMode.getDatas().getAd_pic().substring(adveMode.getDatas().getAd_pic().lastIndexOf("/") + 1);
                                    // Only an old picture ending in ".png" yields a name;
                                    // otherwise name is null, so the comparison below fails and no
                                    // old file is deleted.
                                    if(old_AdveMode.getDatas().getAd_pic().endsWith(".png")) {
                                        name = old_AdveMode.getDatas().getAd_pic().substring(old_AdveMode.getDatas().getAd_pic().lastIndexOf("/") + 1);
                                    }else{
                                        name = null;
                                    }
                                    // Same picture as before and already downloaded (advName is
                                    // set only then), so no download is needed.
                                    if(newName.equals(name) && newName.equals(SPUtils.get(context, Constants.ADV_NAME_KEY, ""))){
                                        stopSelf();
                                        return;
                                    }
                                }
                                // Reached when no earlier ad exists, the picture changed, or its
                                // name is not recorded as downloaded; the old file is removed
                                // before the new one is fetched.
                                if(!TextUtils.isEmpty(name)){//删除旧的
                                    File file = new File(context.getExternalCacheDir().getAbsolutePath()+File.separator+name);
                                    if(file.exists()){
                                        file.delete();
                                    }
                                }

                                downloadAdve(adveMode.getDatas().getAd_pic());
                            }

                        }else {
                            // A non-200 code clears both keys, so no ad or picture name remains
                            // stored.
                            SPUtils.put(context,Constants.ADV_NAME_KEY,"");
                            SPUtils.put(context,Constants.ADV_OBJECT,"");

                        }
                    }
                }

                @Override
                public void onFailure(Call<AdveMode> call, Throwable t) {
                    // A failed request ends the service without changing the stored ad.
                    stopSelf();
                }
            });
        }

    }







    void downloadAdve(String url) {
        HttpUtils http = new HttpUtils();
        //设置请求超时10秒
        http.configTimeout(10000);
        // Uses the same last-segment rule as the comparison in requestAdveInfo, so a later run can
        // recognise this file by name.
        final String newFileName = url.substring(url.lastIndexOf("/") + 1, url.length());



        http.download(url, imageCachePath + "/" + newFileName, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                // Recording the name only here lets the next run skip a download only for a file
                // that fully arrived.
                SPUtils.put(context, Constants.ADV_NAME_KEY,newFileName);
                stopSelf();
            }


            @Override
            public void onFailure(HttpException e, String s) {
                // The old picture may be deleted already, so no file is named any more.
                SPUtils.put(context, Constants.ADV_NAME_KEY, "");
                stopSelf();
            }
        });

    }


}
