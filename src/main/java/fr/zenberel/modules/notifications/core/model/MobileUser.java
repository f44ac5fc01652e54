package fr.zenberel.modules.notifications.core.model;

import fr.zenberel.modules.common.userpreference.model.WidgetCustomizationInformation;

import java.util.List;

/**
 * The user as the server knows it: uid and saved dashboard tiles.
 */
public class MobileUser {

    private String uid;
    private List<WidgetCustomizationInformation> tiles;

    public String getUid() {
        return uid;
    }

    public List<WidgetCustomizationInformation> getTiles() {
        return tiles;
    }
}
