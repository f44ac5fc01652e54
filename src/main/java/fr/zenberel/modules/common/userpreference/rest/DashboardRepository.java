/*
 * Sends the user's dashboard customization to the server: saveDashboard builds the POST call from
 * DashboardService and hands it to the base repository's makeCall with the NO_CACHE strategy. The
 * result comes back to the caller only through the given callback.
 */
package fr.zenberel.modules.common.userpreference.rest;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.rest.BaseRepository;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;
import fr.zenberel.modules.common.userpreference.model.CustomizationInformation;

import okhttp3.ResponseBody;

/**
 * Saves the user's dashboard customization on the server.
 */
public class DashboardRepository extends BaseRepository<DashboardService> {

    public DashboardRepository() {
        super(DashboardService.class, new ApiServiceBuilder());
    }

    public void saveDashboard(CustomizationInformation customizationInformation, ApiCache.Callback<ResponseBody> callback) {
        makeCall(service.saveDashboard(customizationInformation), CacheStrategy.NO_CACHE, callback);
    }
}
