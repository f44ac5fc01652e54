package fr.zenberel.modules.appswitch.core;

import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.rest.AppSwitchService;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.rest.BaseRepository;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the apps of the app switch source and keeps the favorite app ids in step with them.
 */
public class AppSwitchManager extends AbstractManager {

    private final BaseRepository<AppSwitchService> repository = new BaseRepository<>(AppSwitchService.class, new ApiServiceBuilder());
    private int sourceId;

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void getConfiguration(@CacheStrategy int cacheStrategy, ApiCache.Callback<List<AppVersion>> callback) {
        repository.makeCallWithResultDTOResponse(repository.service.getApps(sourceId), cacheStrategy, callback);
    }

    /**
     * Drops the favorite ids that no loaded app has.
     */
    public void updateFavoriteAppIds(List<AppVersion> apps) {
        List<Integer> favoriteIds = ConfigLoaderManager.getFavoriteAppIds();
        List<Integer> kept = new ArrayList<>();
        for (AppVersion app : apps) {
            if (favoriteIds.contains(app.getId())) {
                kept.add(app.getId());
            }
        }
        favoriteIds.retainAll(kept);
        ConfigLoaderManager.setFavoriteAppIds(favoriteIds);
    }

    /**
     * @return the loaded apps that are favorites, in the order they were added
     */
    public List<AppVersion> getFavoriteApps(List<AppVersion> apps) {
        List<AppVersion> favorites = new ArrayList<>();
        for (Integer id : ConfigLoaderManager.getFavoriteAppIds()) {
            for (AppVersion app : apps) {
                if (app.getId() == id) {
                    favorites.add(app);
                }
            }
        }
        return favorites;
    }
}
