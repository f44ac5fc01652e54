/*
 * Fills GeofenceManager's context and manager fields from a given context, and moves updateZones
 * and sendCurrentZonesIfNecessary onto the AndroidAnnotations background executor. Each
 * getInstance_ call builds a new instance, so instances share only the state kept in Hawk. A
 * throwable from a background task goes to the default uncaught exception handler instead of being
 * dropped.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.location.LocationManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class GeofenceManager_ extends GeofenceManager {

    private Context context_;
    /**
     * Stored by the two-argument constructor; no shown method reads it.
     */
    private Object rootFragment_;

    private GeofenceManager_(Context context) {
        context_ = context;
        init_();
    }

    private GeofenceManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static GeofenceManager_ getInstance_(Context context) {
        return new GeofenceManager_(context);
    }

    public static GeofenceManager_ getInstance_(Context context, Object rootFragment) {
        return new GeofenceManager_(context, rootFragment);
    }

    /**
     * Must run before any inherited method that touches context or settingsManager; both
     * constructors and rebind call it.
     */
    private void init_() {
        settingsManager = SettingsManager_.getInstance_(context_);
        locationManager = LocationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps the context and re-creates both managers from it, so later calls use the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void updateZones() {
        // Returns at once; the zone fetch and any geofence changes happen later on an executor
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GeofenceManager_.super.updateZones();
                } catch (Throwable e) {
                    // Passes the failure to the default handler on the worker thread rather than
                    // losing it inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendCurrentZonesIfNecessary() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GeofenceManager_.super.sendCurrentZonesIfNecessary();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
