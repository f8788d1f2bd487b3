/*
 * Retrofit service whose two GET calls take the complete request URL at call time through @Url.
 */
package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.CheckUpdate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ServerAPI {

    //广告数据
    @GET
    Call<AdveMode> getAdve(@Url String url);

    //检查更新
    @GET
    Call<CheckUpdate> checkUpdate(@Url String url);
}
