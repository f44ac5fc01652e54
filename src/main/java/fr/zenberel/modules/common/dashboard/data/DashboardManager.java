/*
 * Builds a fresh map of the dashboards keyed by id from the current Config on every getDashboards
 * call, so it follows a configuration loaded later.
 */
package fr.zenberel.modules.common.dashboard.data;

import androidx.collection.SparseArrayCompat;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.config.Config;

/**
 * Gives the dashboards of the configuration.
 */
public class DashboardManager extends AbstractManager {

    private static DashboardManager instance;

    public static DashboardManager getInstance() {
        if (instance == null) {
            instance = new DashboardManager();
        }
        return instance;
    }

    /**
     * @return the dashboards of the configuration, by id
     */
    public SparseArrayCompat<Dashboard> getDashboards() {
        SparseArrayCompat<Dashboard> dashboards = new SparseArrayCompat<>();
        for (Dashboard dashboard : Config.getInstance().getDashboards()) {
            // put replaces an earlier entry with the same id, so the last dashboard with a given
            // id wins.
            dashboards.put(dashboard.getId(), dashboard);
        }
        return dashboards;
    }
}
