/*
 * Switches a screen between its loading, data and error views, found by fixed ids under one root
 * view, so that at most the view for the current state is visible and the others are gone. error
 * logs the exception, switches to the error state and puts a generic text in the error view.
 */
package fr.zenberel.modules.common.ui;

import android.view.View;
import android.widget.TextView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.Logger;

/**
 * Shows the loading, data or error view of a screen.
 */
public class UIStateDelegate {

    public enum UIState {
        LOADING, DATA, ERROR
    }

    private final View root;

    public UIStateDelegate(View root) {
        this.root = root;
    }

    public void setState(UIState state) {
        show(R.id.loading, state == UIState.LOADING);
        show(R.id.data, state == UIState.DATA);
        show(R.id.error, state == UIState.ERROR);
    }

    /**
     * Shows the error view with a message.
     */
    public void error(Exception e) {
        Logger.warn("Data not retrieved", e);
        setState(UIState.ERROR);
        ((TextView) root.findViewById(R.id.error)).setText(R.string.lp_common_error);
    }

    /**
     * An id missing from the layout is skipped, so a screen may lack any of the three views.
     */
    private void show(int id, boolean visible) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
