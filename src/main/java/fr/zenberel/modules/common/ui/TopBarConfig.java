/*
 * Holds how a fragment wants its activity's status bar and action bar, which is a status bar
 * color, dark or light status bar text, and action bar visibility. The setters only record the
 * values, and apply pushes all three onto the activity at once. The defaults are a transparent
 * status bar, light text and a shown action bar.
 */
package fr.zenberel.modules.common.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * How a fragment wants the status bar and the top bar of its activity.
 */
public class TopBarConfig {

    private int statusBarBackgroundColor = Color.TRANSPARENT;
    private boolean hasDarkStatusBarTexts;
    private boolean visible = true;

    public void setStatusBarBackgroundColor(int statusBarBackgroundColor) {
        this.statusBarBackgroundColor = statusBarBackgroundColor;
    }

    public void setHasDarkStatusBarTexts(boolean hasDarkStatusBarTexts) {
        this.hasDarkStatusBarTexts = hasDarkStatusBarTexts;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    void apply(Activity activity) {
        activity.getWindow().setStatusBarColor(statusBarBackgroundColor);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes, so every other system UI flag read just above is
        // kept; when set, the status bar icons and text are drawn dark.
        decor.setSystemUiVisibility(hasDarkStatusBarTexts ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ActionBar actionBar = activity.getActionBar();
        // An activity without a framework action bar gets only the status bar changes.
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }
}
