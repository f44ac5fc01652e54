/*
 * Binds each AppVersion into a row with its name, a detail text and a favorite star, reading the
 * favorite state from ConfigLoaderManager at bind time. Mode and user location are held by the
 * adapter, and each of their setters rebinds every row. Star taps go to a FavoriteCallback that
 * has to store the change and rebind the list; row taps go through the base class's click
 * listener.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;

/**
 * Rows of the app switch: the app's name, its zip code in city mode, its distance when the user's
 * location is known, and a star that adds or removes the favorite.
 */
public class AppVersionAdapter extends ArrayListRecyclerAdapter<AppVersion, AppVersionAdapter.ViewHolder> {

    public interface FavoriteCallback {
        void addToFavorite(int id);

        void removeFromFavorite(int id);
    }

    private final LayoutInflater inflater;
    /**
     * CITY by default, so zip codes show until setMode says otherwise.
     */
    private Mode mode = Mode.CITY;
    /**
     * While null, no distance is added to the detail.
     */
    private Location userLocation;
    private FavoriteCallback favoriteCallback;

    public AppVersionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Every row's detail depends on the mode, hence the full rebind.
        notifyDataSetChanged();
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
        notifyDataSetChanged();
    }

    public void setFavoriteCallback(FavoriteCallback favoriteCallback) {
        this.favoriteCallback = favoriteCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.lp_appswitch_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AppVersion version = getItem(position);
        holder.name.setText(version.getName());
        // The detail starts with the zip code only in CITY mode and when the app has one, else
        // empty, so the separator below is added only when text is already there.
        StringBuilder detail = new StringBuilder(mode == Mode.CITY && version.getZipCode() != null ? version.getZipCode() : "");
        if (userLocation != null) {
            float[] results = new float[1];
            // distanceBetween writes meters into results[0]; dividing by 1000 gives kilometers,
            // e.g. 2500 m becomes 2.5 for the format string.
            Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), version.getLatitude(), version.getLongitude(), results);
            detail.append(detail.length() > 0 ? " - " : "").append(holder.detail.getContext().getString(R.string.lp_appswitch_distance, results[0] / 1000));
        }
        holder.detail.setText(detail);
        // The star reflects a fresh copy of the stored ids taken at this bind, so it changes only
        // when the row is bound again.
        final boolean favorite = ConfigLoaderManager.getFavoriteAppIds().contains(version.getId());
        holder.favorite.setSelected(favorite);
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoriteCallback == null) {
                    return;
                }
                // favorite was captured at bind time, so the tap toggles against the state the row
                // shows.
                if (favorite) {
                    favoriteCallback.removeFromFavorite(version.getId());
                } else {
                    favoriteCallback.addToFavorite(version.getId());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not the one used for binding, since rows may
                // have moved since.
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, detail;
        final ImageView favorite;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            detail = itemView.findViewById(R.id.detail);
            favorite = itemView.findViewById(R.id.favorite);
        }
    }
}
