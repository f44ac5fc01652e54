package fr.zenberel.modules.notifications.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Gives the push categories the user receives.
 */
@EBean
public class NotificationManager extends AbstractManager {

    private final NotificationRepository repository = new NotificationRepository();

    /**
     * Blocks while the categories are fetched.
     *
     * @return the ids of the app's push categories, empty on error
     */
    public List<Long> getSelectedCategoriesIds() {
        List<Long> ids = new ArrayList<>();
        try {
            for (NotificationCategory category : repository.getPushCategories(CacheStrategy.ASYNC_IF_NEEDED)) {
                ids.add(category.getId());
            }
        } catch (Exception e) {
            Logger.warn("Push categories not retrieved", e);
        }
        return ids;
    }
}
