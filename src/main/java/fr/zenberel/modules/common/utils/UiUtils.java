/*
 * addGrayDivider builds a light-gray line drawable and installs it on the list as a vertical
 * DividerItemDecoration.
 */
package fr.zenberel.modules.common.utils;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class UiUtils {

    /**
     * Separates the rows of a vertical list with a thin gray line.
     */
    public static void addGrayDivider(RecyclerView recyclerView) {
        ShapeDrawable line = new ShapeDrawable();
        line.getPaint().setColor(Color.LTGRAY);
        // A bare ShapeDrawable has no intrinsic height, and the divider draws each line as tall as
        // that height, so this makes it one pixel thick.
        line.setIntrinsicHeight(1);
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(line);
        recyclerView.addItemDecoration(divider);
    }
}
