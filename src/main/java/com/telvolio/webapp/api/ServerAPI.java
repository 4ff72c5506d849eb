package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app's own server. Each call gets its full address from the string resources
 * (api_adve, api_updata).
 */
public interface ServerAPI {

    /**
     * The ad for this app; type "ad" for the splash, "sidead" for the left menu.
     */
    @GET
    Call<AdveMode> getAdvInfo(@Url String url, @Query("package") String packageName, @Query("type") String type);

    /**
     * The newest version of this app.
     */
    @GET
    Call<UpdateMode> getUpdateInfo(@Url String url, @Query("package") String packageName, @Query("versionCode") String versionCode);
}
