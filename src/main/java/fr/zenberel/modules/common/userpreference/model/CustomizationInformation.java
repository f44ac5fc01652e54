/*
 * Request body combining app id, user id, beta flag, tile customizations and favorite
 * customizations.
 */
package fr.zenberel.modules.common.userpreference.model;

import java.util.List;

public class CustomizationInformation {
    public String appId;
    public String uid;
    public List<WidgetCustomizationInformation> tiles;
    public List<FavoriteCustomizationInformation> favorites;
    public boolean beta;
}
