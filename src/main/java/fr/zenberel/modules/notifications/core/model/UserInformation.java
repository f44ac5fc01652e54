package fr.zenberel.modules.notifications.core.model;

/**
 * Identifies the user and device asking for their data.
 */
public class UserInformation {

    private String uid;
    private String deviceUid;
    private int appId;

    public UserInformation(String uid, String deviceUid, int appId) {
        this.uid = uid;
        this.deviceUid = deviceUid;
        this.appId = appId;
    }
}
