/*
 * A geofenced zone read from the server, holding its center, radius and the texts for entry and
 * exit. Two zones are equal only when every field matches, so a zone whose radius or message
 * changed counts as a different zone, and hashCode covers the same six fields.
 */
package fr.zenberel.modules.notifications.core.model;

import java.util.Objects;

/**
 * A geofenced zone with the messages posted on entry and on exit.
 */
public class Zone {

    private long id;
    private double latitude;
    private double longitude;
    private float radius;
    private String entryMessage;
    private String exitMessage;

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getEntryMessage() {
        return entryMessage;
    }

    public String getExitMessage() {
        return exitMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Zone)) {
            return false;
        }
        Zone zone = (Zone) o;
        // Messages are compared with Objects.equals, so two zones with null messages still match.
        return id == zone.id && latitude == zone.latitude && longitude == zone.longitude && radius == zone.radius
                && Objects.equals(entryMessage, zone.entryMessage) && Objects.equals(exitMessage, zone.exitMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, latitude, longitude, radius, entryMessage, exitMessage);
    }
}
