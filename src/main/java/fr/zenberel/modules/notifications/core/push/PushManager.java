/*
 * Keeps the device's Firebase push token in private preferences and reports it to the notification
 * server. register() asks Firebase for the token asynchronously and hands it to setRegistrationId.
 * That method stores and sends a token at once when it differs from the stored one; for an
 * unchanged token it resends only when the last recorded send is more than 72 hours old.
 * forceSendRegistration posts the token with the user id, language and selected categories. When
 * parentAppId is set, it then makes a registerApps call. Finally it records the send time, or
 * resets it to zero on failure.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.model.MobileUser;
import fr.zenberel.modules.notifications.core.model.Register;
import fr.zenberel.modules.notifications.core.model.RegisterApps;
import fr.zenberel.modules.notifications.core.model.UserInformation;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;

public class PushManager extends AbstractManager {

    /**
     * Preference file and keys; the send date is stored as epoch milliseconds and read back by
     * sendRegistrationIfNecessary.
     */
    private static final String PREF_NAME = "GCMPreference";
    private static final String PREFERENCE_REG_ID = "registration_id";
    private static final String PREFERENCE_SEND_DATE = "PREFERENCE_SEND_DATE";

    /**
     * Both fields must be set before any method runs, since every path reads them; this class
     * never assigns them.
     */
    Context context;
    SettingsManager settingsManager;
    private NotificationRepository repository = new NotificationRepository();

    /**
     * Registration for OS notification
     */
    public void register() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // A failed token fetch is dropped: nothing is stored and nothing retries from
                    // here.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    setRegistrationId(token);
                });
    }

    /**
     * True only when Play services reports SUCCESS for the stored context.
     */
    private boolean checkPlayServices() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Loads the main dashboard of the current user, bypassing the cache.
     *
     * @param callback receives the mobile user
     */
    public void getMainDashboard(final ApiCache.Callback<MobileUser> callback) {
        // Uses the stored token, which is an empty string if none has been registered yet.
        UserInformation userInformation = new UserInformation(settingsManager.getUid(), getRegistrationId(), Config.getInstance().getId());
        repository.getMainDashboard(userInformation, CacheStrategy.NO_CACHE, callback);
    }

    /**
     * Gets the preferences holding the registration id and its last send date.
     *
     * @return GCM Preferences.
     */
    private SharedPreferences getGCMPreferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gets the stored registration id.
     *
     * @return the registration id, or an empty string if none is stored
     */
    public String getRegistrationId() {
        return getGCMPreferences().getString(PREFERENCE_REG_ID, "");
    }

    /**
     * Stores a new registration id and sends it to the server when it changed.
     *
     * @param newRegistrationId the token received from Firebase
     */
    void setRegistrationId(String newRegistrationId) {
        SharedPreferences prefs = getGCMPreferences();
        // The null default means that on first run no stored token exists, so equals returns false
        // and the first valid token is always stored and sent.
        String currentRegistrationId = prefs.getString(PREFERENCE_REG_ID, null);

        // A token failing hasLength leaves both the preferences and the server untouched.
        if (StringUtils.hasLength(newRegistrationId)) {
            if (!newRegistrationId.equals(currentRegistrationId)) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString(PREFERENCE_REG_ID, newRegistrationId);
                // apply updates the in-memory preferences immediately, so getRegistrationId
                // already returns the new token when forceSendRegistration runs.
                prefsEditor.apply();
                forceSendRegistration(newRegistrationId);
            } else {
                // The token is unchanged, so only the age of the last send decides whether to
                // resend.
                sendRegistrationIfNecessary();
            }
        }

    }

    /**
     * Resends the stored registration id when the last send is too old.
     */
    private void sendRegistrationIfNecessary() {
        SharedPreferences prefs = getGCMPreferences();
        // Send registration Id to server only after 3 days
        long lastSendDate = prefs.getLong(PREFERENCE_SEND_DATE, 0);
        // 72 h is 259,200,000 ms, which fits in an int. A send date of 0 (never sent, or last send
        // failed) always exceeds the limit and forces a resend. For example, a send 80 h ago
        // resends, while one 10 h ago does nothing.
        if ((System.currentTimeMillis() - lastSendDate) > (1000 * 60 * 60 * 72)) {
            forceSendRegistration(getRegistrationId());
        }
    }

    /**
     * Sends the registration id to the server and records the send date.
     *
     * @param newRegistrationId the registration id to send
     */
    public void forceSendRegistration(String newRegistrationId) {
        if (StringUtils.hasLength(newRegistrationId)) {
            Logger.info("Registration Id : " + newRegistrationId);
            // One editor is shared by every callback below; the send date is written only once the
            // server answers.
            final SharedPreferences.Editor prefsEditor = getGCMPreferences().edit();
            List<Long> idCategories = NotificationManager_.getInstance_(context).getSelectedCategoriesIds();
            // The boolean after the language is true when at least one category is selected, e.g.
            // an empty list gives false.
            Register register = new Register("ANDROID", newRegistrationId, settingsManager.getUid(), LanguageHelper.getLanguageISO2Value(), idCategories.size() > 0, idCategories, ClientConfig.getInstance().isBeta());

            repository.register(register, CacheStrategy.NO_CACHE, new ApiCache.Callback<ResponseBody>() {
                @Override
                public void onDataRetrieved(ResponseBody data, DateTime cacheLastModificationDate, boolean dataIsFresh, Exception exception) {
                    // With a parent app id, the send date is recorded only after the second
                    // registerApps call also succeeds.
                    if (ClientConfig.getInstance().parentAppId != 0) {
                        repository.registerApps(new RegisterApps(settingsManager.getUid(), ConfigLoaderManager.getFavoriteAppIds()), CacheStrategy.NO_CACHE, new ApiCache.Callback<ResponseBody>() {
                            @Override
                            public void onDataRetrieved(ResponseBody data, DateTime cacheLastModificationDate, boolean dataIsFresh, Exception exception) {
                                prefsEditor.putLong(PREFERENCE_SEND_DATE, System.currentTimeMillis());
                                prefsEditor.apply();
                            }

                            @Override
                            public void onDataNotRetrieved(Exception exception) {
                                // Zero makes the next sendRegistrationIfNecessary resend
                                // regardless of elapsed time.
                                prefsEditor.putLong(PREFERENCE_SEND_DATE, 0);
                                prefsEditor.apply();
                            }
                        });
                    } else {
                        prefsEditor.putLong(PREFERENCE_SEND_DATE, System.currentTimeMillis());
                        prefsEditor.apply();
                    }
                }

                @Override
                public void onDataNotRetrieved(Exception exception) {
                    // Resetting to zero forces a resend on the next unchanged-token check.
                    prefsEditor.putLong(PREFERENCE_SEND_DATE, 0);
                    prefsEditor.apply();
                }
            });
        }
    }
}
