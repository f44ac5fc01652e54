package fr.zenberel.modules.notifications.core.model;

/**
 * A push message sent to the app.
 */
public class NotificationMessage {

    private long id;
    private String title;
    private String message;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
