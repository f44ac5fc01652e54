/*
 * Binds a PushManager to a Context and moves server registration onto a background thread. Each
 * getInstance_ call builds a new instance, whose init_ fills the inherited context and
 * settingsManager fields that the parent methods read. Because forceSendRegistration is
 * overridden, calls made from the parent's setRegistrationId and sendRegistrationIfNecessary also
 * run in the background.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

import fr.zenberel.modules.common.SettingsManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class PushManager_
    extends PushManager
{

    private Context context_;
    private Object rootFragment_;

    private PushManager_(Context context) {
        context_ = context;
        init_();
    }

    private PushManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static PushManager_ getInstance_(Context context) {
        return new PushManager_(context);
    }

    public static PushManager_ getInstance_(Context context, Object rootFragment) {
        return new PushManager_(context, rootFragment);
    }

    private void init_() {
        settingsManager = SettingsManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and re-runs init_, so settingsManager is rebuilt for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void forceSendRegistration(final String newRegistrationId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PushManager_.super.forceSendRegistration(newRegistrationId);
                } catch (Throwable e) {
                    // Throwables from the worker thread are passed to the process's default
                    // handler instead of being lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
