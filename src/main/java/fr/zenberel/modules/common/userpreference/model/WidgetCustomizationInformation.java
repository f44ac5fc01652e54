package fr.zenberel.modules.common.userpreference.model;

/**
 * A visible tile of a dashboard: its id and position.
 */
public class WidgetCustomizationInformation {
    public String id;
    public int position;

    public WidgetCustomizationInformation() {
    }

    public WidgetCustomizationInformation(String id, int position) {
        this.id = id;
        this.position = position;
    }
}
