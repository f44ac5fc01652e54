package fr.zenberel.modules.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.UUID;

/**
 * Keeps the user's settings in private preferences.
 */
@EBean
public class SettingsManager extends AbstractManager {

    private static final String PREF_NAME = "SettingsPreference";
    private static final String PREFERENCE_UID = "uid";

    @RootContext
    Context context;

    /**
     * @return the user's uid, made at random on first use and kept afterwards
     */
    public String getUid() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String uid = prefs.getString(PREFERENCE_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(PREFERENCE_UID, uid).apply();
        }
        return uid;
    }
}
