/*
 * A push message category as read from the server, with an id and a name.
 */
package fr.zenberel.modules.notifications.core.model;

/**
 * A category of push messages.
 */
public class NotificationCategory {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
