package fr.zenberel.modules.notifications.core.model;

import java.util.List;

/**
 * Registration payload with the favorite app ids of the user.
 */
public class RegisterApps {

    private String uid;
    private List<Integer> appIds;

    public RegisterApps(String uid, List<Integer> appIds) {
        this.uid = uid;
        this.appIds = appIds;
    }
}
