/*
 * Runs once at process start, in this order: initialize the Hawk store, load the configuration,
 * create the notification channel on Android O and later, register for push, refresh geofence
 * zones, send the current zones when needed, then send the user's customization. A failed
 * configuration load is only logged, so every later step still runs.
 */
package fr.zenberel.modules.supermodule;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.userpreference.UserPreferenceManager;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.notifications.core.push.GeofenceManager_;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import java.io.IOException;

/**
 * Loads the configuration and starts the background jobs of the app.
 */
public class SuperModuleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        try {
            ConfigLoaderManager.load(this);
        } catch (IOException e) {
            Logger.warn("Configuration not loaded", e);
        }
        // Notification channels exist only from API 26 on, and creating one again with the same id
        // leaves it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The geofence notifications are posted on this channel
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("BASE_CHANNEL_ID", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PushManager_.getInstance_(this).register();
        GeofenceManager_ geofenceManager = GeofenceManager_.getInstance_(this);
        geofenceManager.updateZones();
        geofenceManager.sendCurrentZonesIfNecessary();
        UserPreferenceManager.getInstance().sendCustomization(this);
    }
}
