package fr.zenberel.modules.common.config;

import fr.zenberel.modules.supermodule.BuildConfig;

/**
 * Values of the build. The API root URL can be pointed elsewhere with the system property
 * zenberel.root.url.
 */
public class ClientConfig {

    private static final String PROPERTY_ROOT_URL = "zenberel.root.url";

    private static ClientConfig instance;

    public int parentAppId = BuildConfig.PARENT_APP_ID;

    public static ClientConfig getInstance() {
        if (instance == null) {
            instance = new ClientConfig();
        }
        return instance;
    }

    /**
     * Every build but a LIVE one is a beta.
     */
    public boolean isBeta() {
        return !"LIVE".equals(BuildConfig.CMS_BUILD);
    }

    /**
     * @return the API root URL, ending with a slash
     */
    public String getRootUrl() {
        String url = System.getProperty(PROPERTY_ROOT_URL, BuildConfig.ZENBEREL_ROOT_URL);
        return url.endsWith("/") ? url : url + "/";
    }
}
