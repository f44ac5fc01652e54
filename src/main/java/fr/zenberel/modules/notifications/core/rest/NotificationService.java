/*
 * Retrofit endpoints of the notification server. The GETs under apps/{appId} return data wrapped
 * in ResultDTO, namely push categories, geofence zones, push messages, or one message by id. The
 * POSTs send the given model as body and return the raw response, covering registration for one
 * app, registration of the favorite app ids and push localization. getMainDashboard is also a POST
 * and returns the user with the saved dashboard tiles.
 */
package fr.zenberel.modules.notifications.core.rest;

import fr.zenberel.modules.common.rest.ResultDTO;
import fr.zenberel.modules.notifications.core.model.LocalizePush;
import fr.zenberel.modules.notifications.core.model.MobileUser;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;
import fr.zenberel.modules.notifications.core.model.Register;
import fr.zenberel.modules.notifications.core.model.RegisterApps;
import fr.zenberel.modules.notifications.core.model.UserInformation;
import fr.zenberel.modules.notifications.core.model.Zone;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface NotificationService {

    @GET("apps/{appId}/push/categories")
    Call<ResultDTO<List<NotificationCategory>>> getPushCategories(@Path("appId") int appId);

    @GET("apps/{appId}/zones")
    Call<ResultDTO<List<Zone>>> getZones(@Path("appId") int appId);

    @GET("apps/{appId}/push/messages")
    Call<ResultDTO<List<NotificationMessage>>> getPushMessages(@Path("appId") int appId);

    @GET("apps/{appId}/push/messages/{id}")
    Call<ResultDTO<NotificationMessage>> getPushMessage(@Path("appId") int appId, @Path("id") long id);

    @POST("apps/{appId}/push/register")
    Call<ResponseBody> register(@Path("appId") int appId, @Body Register register);

    @POST("push/apps")
    Call<ResponseBody> registerApps(@Body RegisterApps register);

    @POST("push/localize")
    Call<ResponseBody> localizePush(@Body LocalizePush localizePush);

    @POST("users/dashboard")
    Call<ResultDTO<MobileUser>> getMainDashboard(@Body UserInformation userInformation);
}
