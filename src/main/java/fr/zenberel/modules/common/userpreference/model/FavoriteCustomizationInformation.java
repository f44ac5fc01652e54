package fr.zenberel.modules.common.userpreference.model;

/**
 * A favorite of the user, by type key and item id.
 */
public class FavoriteCustomizationInformation {
    public String type;
    public String id;

    public FavoriteCustomizationInformation(String type, String id) {
        this.type = type;
        this.id = id;
    }
}
