/*
 * A RecyclerView holder whose row shows one view per favorite app, rebuilt from scratch by
 * setSelectedApps. Taps go to two optional callbacks set by the owner: a click hands back the
 * whole AppVersion, the remove button only its id. setMode picks the label text. The holder
 * changes no favorites itself, so the owner must update the stored ids and call setSelectedApps
 * again for the row to change.
 */
package fr.zenberel.modules.appswitch.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;

import java.util.List;

/**
 * Horizontal menu of the favorite apps: a tap opens one, its remove button un-favorites it.
 */
public class AppSwitchMenu extends RecyclerView.ViewHolder {

    public interface RemoveItemCallback {
        void onItemRemoved(int itemId);
    }

    public interface ClickItemCallback {
        void onClick(AppVersion version);
    }

    private final ViewGroup items;
    private final TextView label;
    private RemoveItemCallback removeItemCallback;
    private ClickItemCallback clickItemCallback;

    public AppSwitchMenu(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the holder's view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_appswitch_menu, parent, false));
        items = itemView.findViewById(R.id.menuItems);
        label = itemView.findViewById(R.id.menuLabel);
    }

    public void setMode(Mode mode) {
        // Any mode other than CITY, that is MOUNTAIN, gets the mountain label.
        label.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_favorites : R.string.lp_appswitch_mountain_favorites);
    }

    public void setRemoveItemCallback(RemoveItemCallback removeItemCallback) {
        this.removeItemCallback = removeItemCallback;
    }

    public void setClickItemCallback(ClickItemCallback clickItemCallback) {
        this.clickItemCallback = clickItemCallback;
    }

    public void setSelectedApps(List<AppVersion> apps) {
        // Clearing first makes a second call replace the items instead of adding to them; an empty
        // list leaves the row empty.
        items.removeAllViews();
        for (final AppVersion app : apps) {
            View item = LayoutInflater.from(itemView.getContext()).inflate(R.layout.lp_appswitch_menu_item, items, false);
            ((TextView) item.findViewById(R.id.name)).setText(app.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback field is read at tap time, so a callback set after
                    // setSelectedApps still receives the tap; with none set the tap does nothing.
                    if (clickItemCallback != null) {
                        clickItemCallback.onClick(app);
                    }
                }
            });
            item.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeItemCallback != null) {
                        removeItemCallback.onItemRemoved(app.getId());
                    }
                }
            });
            items.addView(item);
        }
    }
}
