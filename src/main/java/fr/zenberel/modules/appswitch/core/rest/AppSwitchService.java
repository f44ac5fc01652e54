/*
 * Declares the Retrofit call that fetches the apps of one source, each answer wrapped in the API's
 * result envelope.
 */
package fr.zenberel.modules.appswitch.core.rest;

import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.common.rest.ResultDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppSwitchService {

    /**
     * The path is resolved against the root URL given by ApiServiceBuilder.
     */
    @GET("sources/{sourceId}/apps")
    Call<ResultDTO<List<AppVersion>>> getApps(@Path("sourceId") int sourceId);
}
