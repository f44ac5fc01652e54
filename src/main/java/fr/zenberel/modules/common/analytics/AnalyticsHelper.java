package fr.zenberel.modules.common.analytics;

import fr.zenberel.modules.common.utils.Logger;

/**
 * Records the analytics events; no analytics SDK is bundled, so they go to the log.
 */
public class AnalyticsHelper {

    private static AnalyticsHelper instance;

    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public void appLoading(String appName, String second) {
        Logger.info("Analytics event app loading: %s %s", appName, second);
    }
}
