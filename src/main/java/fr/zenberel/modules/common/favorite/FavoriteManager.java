package fr.zenberel.modules.common.favorite;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.List;

/**
 * Gives the favorite items kept in Hawk.
 */
public class FavoriteManager {

    public static final String KEY_FAVORITE_ITEMS = "favorite.items";

    /**
     * @return the kept favorite items, null if none
     */
    public static List<? extends BaseItem> getFavoriteItems(Context context) {
        return Hawk.get(KEY_FAVORITE_ITEMS);
    }
}
