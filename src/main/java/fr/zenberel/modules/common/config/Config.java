/*
 * Holds the configuration as one static instance that starts empty and is replaced when
 * ConfigLoaderManager.load parses the asset and passes it to the package-private setInstance.
 * Jackson fills the fields directly, so sources and dashboards keep their empty defaults when the
 * asset omits them.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.dashboard.data.Dashboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration, read by ConfigLoaderManager from the bundled asset.
 */
public class Config {

    private static Config instance = new Config();

    private int id;
    private List<Source> sources = new ArrayList<>();
    private List<Dashboard> dashboards = new ArrayList<>();

    public static class Source {
        private int id;
        private String type;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }

    public static Config getInstance() {
        return instance;
    }

    static void setInstance(Config config) {
        instance = config;
    }

    public int getId() {
        return id;
    }

    public List<Source> getSources() {
        return sources;
    }

    /**
     * @return the source of that id, null when the configuration has none
     */
    public Source getSource(int id) {
        for (Source source : sources) {
            // The first source with a matching id is returned, so with duplicate ids the later
            // ones are never found.
            if (source.getId() == id) {
                return source;
            }
        }
        return null;
    }

    public List<Dashboard> getDashboards() {
        return dashboards;
    }
}
