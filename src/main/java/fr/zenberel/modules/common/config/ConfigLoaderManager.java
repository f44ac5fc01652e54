package fr.zenberel.modules.common.config;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;
import fr.zenberel.modules.supermodule.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the configuration from the bundled asset and keeps the favorite and current app ids in
 * Hawk.
 */
public class ConfigLoaderManager extends AbstractManager {

    private static final String CONFIG_ASSET = "config.json";
    private static final String KEY_FAVORITE_APP_IDS = "config.favorite.app.ids";
    private static final String KEY_APP_ID = "config.app.id";

    public static void load(Context context) throws IOException {
        try (InputStream stream = context.getAssets().open(CONFIG_ASSET)) {
            Config.setInstance(ApiServiceBuilder.getObjectMapper().readValue(stream, Config.class));
        }
    }

    /**
     * @return a mutable copy of the favorite app ids, never null
     */
    public static List<Integer> getFavoriteAppIds() {
        return new ArrayList<>(Hawk.get(KEY_FAVORITE_APP_IDS, new ArrayList<Integer>()));
    }

    public static void setFavoriteAppIds(List<Integer> ids) {
        Hawk.put(KEY_FAVORITE_APP_IDS, new ArrayList<>(ids));
    }

    /**
     * @return the id of the current app: the chosen one, else the build's
     */
    public static int getAppId() {
        return Hawk.get(KEY_APP_ID, BuildConfig.APP_ID);
    }

    public static void setAppId(int appId) {
        Hawk.put(KEY_APP_ID, appId);
    }
}
