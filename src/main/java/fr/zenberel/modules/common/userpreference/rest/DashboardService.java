/*
 * Retrofit endpoint for saving the dashboard, a POST to users/customization with the customization
 * serialized as the request body.
 */
package fr.zenberel.modules.common.userpreference.rest;

import fr.zenberel.modules.common.userpreference.model.CustomizationInformation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DashboardService {

    @POST("users/customization")
    Call<ResponseBody> saveDashboard(@Body CustomizationInformation customizationInformation);
}
