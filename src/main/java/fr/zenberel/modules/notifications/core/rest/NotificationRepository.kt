/*
 * Fetches and posts notification data through a NotificationService supplied by the base
 * repository, forwarding each maxCache value unchanged to the inherited call helpers. Methods that
 * return a value wait for the call and give back only the data field of the wrapped response. The
 * others return nothing and deliver their result through an ApiCache.Callback.
 */
package fr.zenberel.modules.notifications.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.ConfigLoaderManager
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.notifications.core.model.LocalizePush
import fr.zenberel.modules.notifications.core.model.MobileUser
import fr.zenberel.modules.notifications.core.model.NotificationCategory
import fr.zenberel.modules.notifications.core.model.NotificationMessage
import fr.zenberel.modules.notifications.core.model.Register
import fr.zenberel.modules.notifications.core.model.RegisterApps
import fr.zenberel.modules.notifications.core.model.UserInformation
import fr.zenberel.modules.notifications.core.model.Zone
import okhttp3.ResponseBody

class NotificationRepository : BaseRepository<NotificationService>(NotificationService::class.java, ApiServiceBuilder()) {

    /**
     * The app id comes from Config here, while getZones takes it from ConfigLoaderManager.
     */
    fun getPushCategories(maxCache: Int): List<NotificationCategory> {
        val dto = makeSyncCallWithResultDTOResponse<List<NotificationCategory>>(
                service.getPushCategories(Config.getInstance().id),
                maxCache
        )
        return dto.data
    }

    /**
     * The inherited helper unwraps the response wrapper, so the callback receives the zone list
     * directly.
     */
    fun getZones(maxCache: Int, callback: ApiCache.Callback<List<Zone>>) {
        makeCallWithResultDTOResponse<List<Zone>>(
                service.getZones(ConfigLoaderManager.getAppId()),
                maxCache,
                callback
        )
    }

    fun getPushMessages(maxCache: Int): List<NotificationMessage> {
        val dto = makeSyncCallWithResultDTOResponse<List<NotificationMessage>>(
                service.getPushMessages(Config.getInstance().id),
                maxCache
        )
        return dto.data
    }

    /**
     * Declared to throw any Throwable, so Java callers must handle a failure of the synchronous
     * call; id picks one message within the app given by Config.
     */
    @Throws(Throwable::class)
    fun getPushMessage(id: Long, maxCache: Int): NotificationMessage {
        val dto = makeSyncCallWithResultDTOResponse<NotificationMessage>(
                service.getPushMessage(Config.getInstance().id, id),
                maxCache
        )
        return dto.data
    }

    /**
     * Uses makeCall rather than the wrapper-unwrapping variant, so the callback gets the raw
     * ResponseBody.
     */
    fun register(register: Register, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
        makeCall(
                service.register(Config.getInstance().id, register),
                maxCache,
                callback)
    }

    /**
     * Unlike register, no app id is sent; only the RegisterApps body is passed.
     */
    fun registerApps(register: RegisterApps, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
        makeCall(
                service.registerApps(register),
                maxCache,
                callback)
    }

    fun localizePush(localizePush: LocalizePush, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
        makeCall(
                service.localizePush(localizePush),
                maxCache,
                callback)
    }

    /**
     * The dashboard response is unwrapped into a MobileUser before the callback sees it.
     */
    fun getMainDashboard(userInformation: UserInformation, maxCache: Int, callback: ApiCache.Callback<MobileUser>) {
        makeCallWithResultDTOResponse<MobileUser>(
                service.getMainDashboard(userInformation),
                maxCache,
                callback
        )
    }
}
