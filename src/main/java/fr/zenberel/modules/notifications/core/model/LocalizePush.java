/*
 * Builds the request body that reports which zones a device is inside. Jackson writes the four
 * annotated fields plus three annotated getters, so the JSON also carries lat and lng as null and
 * platform as ANDROID.
 */
package fr.zenberel.modules.notifications.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LocalizePush {

    public LocalizePush(String deviceUid, String uid, List<Long> zones, boolean beta) {
        this.deviceUid = deviceUid;
        this.uid = uid;
        this.zones = zones;
        this.beta = beta;
    }

    @JsonProperty
    private String deviceUid;
    @JsonProperty
    private String uid;

    @JsonProperty
    private List<Long> zones;

    @JsonProperty
    private boolean beta;

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getUid() {
        return uid;
    }

    public List<Long> getZones() {
        return zones;
    }

    public boolean isBeta() {
        return beta;
    }

    /**
     * Always null, as is getLng below, so no coordinates are sent with the zone ids.
     */
    @JsonProperty
    public Double getLat() {
        return null;
    }

    @JsonProperty
    public Double getLng() {
        return null;
    }

    @JsonProperty
    public String getPlatform() {
        return "ANDROID";
    }
}
