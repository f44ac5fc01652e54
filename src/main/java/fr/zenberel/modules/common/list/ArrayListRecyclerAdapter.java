package fr.zenberel.modules.common.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over its own list of items; subclasses bind the rows and report clicks
 * through onItemClick.
 */
public abstract class ArrayListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnClickListener<T> {
        void onItemClick(int position, T item);
    }

    private final ArrayList<T> items = new ArrayList<>();
    private OnClickListener<T> onClickListener;

    /**
     * Copies the given items, so a view over another list may be passed.
     */
    public void replaceAll(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnClickListener(OnClickListener<T> onClickListener) {
        this.onClickListener = onClickListener;
    }

    protected void onItemClick(int position) {
        if (onClickListener != null) {
            onClickListener.onItemClick(position, items.get(position));
        }
    }
}
