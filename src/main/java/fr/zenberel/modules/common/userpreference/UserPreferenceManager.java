/*
 * Uploads the user's dashboard tile and favorite customizations to the server once, guarded by a
 * flag persisted through Hawk. sendCustomization checks the flag and sets it before any work
 * starts. A background thread then gathers the visible widget customizations from editable
 * dashboards and the user's favorite items. It packs them with app and user identifiers into a
 * CustomizationInformation and hands that to DashboardRepository. A failed upload clears the flag
 * so a later call retries, and forceCustomizationSend clears it first to send again.
 */
package fr.zenberel.modules.common.userpreference;

import android.content.Context;

import androidx.collection.SparseArrayCompat;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.userpreference.model.CustomizationInformation;
import fr.zenberel.modules.common.userpreference.model.FavoriteCustomizationInformation;
import fr.zenberel.modules.common.userpreference.model.WidgetCustomizationInformation;
import fr.zenberel.modules.common.userpreference.rest.DashboardRepository;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;

public class UserPreferenceManager {

    /**
     * Hawk key of the persisted flag; true means an upload has started or succeeded, so later
     * sendCustomization calls skip it.
     */
    private static final String CUSTOMIZATION_SAVED = "CUSTOMIZATION_SAVED";
    private static UserPreferenceManager instance;
    private DashboardRepository repository = new DashboardRepository();

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static UserPreferenceManager getInstance(){
        if(instance==null){
            instance = new UserPreferenceManager();
        }
        return instance;
    }


    public void sendCustomization(final Context context){
        final Boolean customizationSaved = Hawk.get(CUSTOMIZATION_SAVED, false);
        if(!customizationSaved){
            // Get dashboards
            final SparseArrayCompat<Dashboard> dashboards = DashboardManager.getInstance().getDashboards();
            // The flag is set before the thread starts, so a second call made while the upload is
            // running does nothing; only onDataNotRetrieved resets it.
            Hawk.put(CUSTOMIZATION_SAVED, true);
            Thread customizeThread = new Thread(){
                @Override
                public void run() {
                    List<WidgetCustomizationInformation> listWidgetCustomizationInformation = new ArrayList<>();
                    // Walks the dashboards from the last index down to the first; with size 3 it
                    // reads valueAt(2), then valueAt(1), then valueAt(0).
                    for(int i  = dashboards.size(); i > 0; i--){
                        Dashboard dashboard = dashboards.valueAt(i-1);
                        // Only dashboards whose configuration allows editing contribute widget
                        // customizations.
                        if(dashboard.getConfiguration().customization == DashboardCustomization.EDIT){
                            listWidgetCustomizationInformation.addAll(dashboard.getAllVisibleWidgetCustomization(context));
                        }
                    }

                    List<FavoriteCustomizationInformation> listFavoriteCustomizationInformation = new ArrayList<>();
                    List<? extends BaseItem> favorites =  FavoriteManager.getFavoriteItems(context);
                    if (favorites != null) {
                        for (BaseItem baseItem : favorites) {
                            // Favorites with no type are skipped because the type key is required;
                            // the item id is sent as a string.
                            if (baseItem.getType() != null) {
                                listFavoriteCustomizationInformation.add(new FavoriteCustomizationInformation(baseItem.getType().getKey(), String.valueOf(baseItem.getId())));
                            }
                        }
                    }

                    // Nothing is sent when no editable dashboard has a visible widget, even if
                    // favorites exist, and the flag stays true.
                    if(!listWidgetCustomizationInformation.isEmpty()){
                        CustomizationInformation customizationInformation = new CustomizationInformation();
                        customizationInformation.appId = String.valueOf(Config.getInstance().getId());
                        customizationInformation.uid = SettingsManager_.getInstance_(context).getUid();
                        customizationInformation.tiles = listWidgetCustomizationInformation;
                        customizationInformation.favorites = listFavoriteCustomizationInformation;
                        customizationInformation.beta = ClientConfig.getInstance().isBeta();
                        repository.saveDashboard(customizationInformation, new ApiCache.Callback<ResponseBody>() {
                            @Override
                            public void onDataRetrieved(ResponseBody data, DateTime expirationDate, boolean staleData, Exception error) {

                            }

                            @Override
                            public void onDataNotRetrieved(Exception error) {
                                // On failure the flag is cleared so the next sendCustomization
                                // call tries again.
                                Logger.warn("", error);
                                Hawk.put(CUSTOMIZATION_SAVED, false);
                            }
                        });
                    }
                }
            };
            customizeThread.start();
        }
    }

    /**
     * Clearing the flag first makes sendCustomization start a new upload.
     */
    public void forceCustomizationSend(Context context){
        Hawk.put(CUSTOMIZATION_SAVED, false);
        sendCustomization(context);
    }
}
