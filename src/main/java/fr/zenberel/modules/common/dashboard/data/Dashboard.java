package fr.zenberel.modules.common.dashboard.data;

import android.content.Context;

import fr.zenberel.modules.common.userpreference.model.WidgetCustomizationInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard of the configuration: its tiles (widgets) and how it may be customized.
 */
public class Dashboard {

    private int id;
    private Configuration configuration = new Configuration();
    private List<Widget> widgets = new ArrayList<>();

    public static class Configuration {
        public DashboardCustomization customization = DashboardCustomization.NONE;
    }

    public static class Widget {
        private String id;
        private boolean visible = true;
    }

    public int getId() {
        return id;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * @return one customization per visible widget, with its position among all the widgets
     */
    public List<WidgetCustomizationInformation> getAllVisibleWidgetCustomization(Context context) {
        List<WidgetCustomizationInformation> list = new ArrayList<>();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).visible) {
                list.add(new WidgetCustomizationInformation(widgets.get(i).id, i));
            }
        }
        return list;
    }
}
