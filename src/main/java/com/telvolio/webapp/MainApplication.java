package com.telvolio.webapp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telvolio.webapp.api.ServerAPI;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {
    private static ServerAPI serverAPI;

    /**
     * The one client for the app's server. Retrofit wants a base address, but every call passes
     * its full address, so the base is never used. Callbacks run on the main thread (the callers
     * touch views and show dialogs there).
     */
    public static synchronized ServerAPI getServerAPI() {
        // Built on first use; synchronized so two threads cannot each build their own client.
        if (serverAPI == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://127.0.0.1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Every Retrofit callback is queued on the main looper and runs after
                            // the main-thread work already queued there.
                            mainHandler.post(command);
                        }
                    })
                    .build();
            serverAPI = retrofit.create(ServerAPI.class);
        }
        return serverAPI;
    }
}
