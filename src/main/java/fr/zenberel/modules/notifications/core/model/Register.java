/*
 * Holds a device's push registration: platform, device id, uid, locale, enabled flag, subscribed
 * category ids and a beta flag. The constructor sets every field, and the getters read them back.
 */
package fr.zenberel.modules.notifications.core.model;

import java.util.List;

public class Register {

    /**
     * Declared apart from the other fields, but the same constructor sets it.
     */
    private boolean beta;

    public Register(String platform, String deviceUid, String uid, String locale, Boolean enabled, List<Long> registeredCategories, boolean beta) {
        this.platform = platform;
        this.deviceUid = deviceUid;
        this.uid =uid;
        this.locale = locale;
        // Stored as passed, so a null enabled stays null rather than becoming false.
        this.enabled = enabled;
        // Keeps the caller's list reference, so later changes to that list show through
        // getRegisteredCategories.
        this.registeredCategories = registeredCategories;
        this.beta = beta;
    }

    private String platform;

    private String deviceUid;

    private String uid;

    private String locale;

    /**
     * Boxed, so isEnabled can return null; unboxing that result into a boolean would throw.
     */
    private Boolean enabled;

    private List<Long> registeredCategories;

    public String getPlatform() {
        return platform;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getUid() {
        return uid;
    }

    public String getLocale() {
        return locale;
    }

    public List<Long> getRegisteredCategories() {
        return registeredCategories;
    }

    public boolean isBeta() {
        return beta;
    }

    public Boolean isEnabled() {
        return enabled;
    }
}
