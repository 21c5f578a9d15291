/*
 * Keeps a backing list for a RecyclerView and calls notifyDataSetChanged after each mutation that
 * changes it. Subclasses give a layout id per view type and wrap each inflated view in their own
 * holder. Binding gives the holder its item and the click listener, and lets the holder mark the
 * adapter's selected position. getItems returns a copy, so callers change the data only through
 * the mutators.
 */
package app.framework.ui.base.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.framework.recyclerview.IItemClick;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter的Base，适用于RecyclerView
 * @param <T> ViewHolder类型
 * @param <V> 数据类型
 */
public abstract class BaseAdapter<T extends BaseViewHolder2<V>, V> extends RecyclerView.Adapter<T> {


  /**
   * Set during binding whenever a holder reports its item as selected, and also settable directly;
   * it is not checked against the list size.
   */
  public int selectedPosition;
  public List<V> items;
  public IItemClick<V> itemClickListener;
  public LayoutInflater inflater;

  public BaseAdapter(Context ctx) {
    if (ctx == null) {
      return;
    }
    items = new ArrayList<>();
    inflater = LayoutInflater.from(ctx);
  }

  @LayoutRes
  public abstract int getItemLayoutId(int viewType);

  public abstract T createViewHolder(View itemView, int viewType);

  public List<V> getItems() {
    return new ArrayList<>(items);
  }

  public final void clear() {
    if (this.items.isEmpty()) {
      return;
    }
    this.items.clear();
    notifyDataSetChanged();
  }

  @Override
  public final void onBindViewHolder(T viewHolder, int position) {
    if (viewHolder == null) {
      return;
    }
    // Positions outside 0..size-1 leave the holder unbound; with three items, position 3 returns
    // early.
    if (position < 0 || position > this.items.size() - 1) {
      return;
    }
    V item = this.items.get(position);
    viewHolder.setItem(item);
    viewHolder.bindData(item);
    viewHolder.setItemClickListener(this.itemClickListener);
    // Only rows that are bound update this, so selectedPosition holds the last bound selected row,
    // not the result of a scan of the whole list.
    if (viewHolder.isSelected(item)) {
      this.selectedPosition = position;
    }
  }

  public void addItem(V item) {
    if (item == null) {
      return;
    }
    this.items.add(item);
    this.notifyDataSetChanged();
  }

  public void setItemClickListener(IItemClick<V> listener) {
    this.itemClickListener = listener;
  }

  public void insertItem(V item, int position) {
    if (item == null) {
      return;
    }
    // Out-of-range positions are clamped: -2 inserts at the front, and 10 with four items appends
    // at index 4.
    if (position < 0) {
      position = 0;
    } else if (position > this.items.size()) {
      position = this.items.size();
    }
    this.items.add(position, item);
    this.notifyDataSetChanged();
  }

  public final void addItems(Collection<V> collection) {
    if (collection != null && collection.size() != 0) {
      this.items.addAll(collection);
      this.notifyDataSetChanged();
    }
  }


  public final void removeItemAt(int position) {
    // A position equal to or past the size is ignored; with three items, 3 does nothing.
    if (position < this.items.size()) {
      this.items.remove(position);
      this.notifyDataSetChanged();
    }
  }

  public final void removeItem(V item) {
    if (item == null) {
      return;
    }
    if (this.items.contains(item)) {
      // remove(Object) drops only the first equal element, so any duplicates of the item stay in
      // the list.
      this.items.remove(item);
      this.notifyDataSetChanged();
    }
  }

  public final void removeItems(Collection<V> collection) {
    if (collection != null && collection.size() != 0) {
      // removeAll drops every element equal to one in the collection and reports whether the list
      // changed, so nothing is refreshed when no element matched.
      if (this.items.removeAll(collection)) {
        this.notifyDataSetChanged();
      }
    }
  }

  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
  }

  public int getSelectedPosition() {
    return this.selectedPosition;
  }

  public void replaceItems(Collection<V> collection) {
    // A null or empty collection leaves the current items as they are, so clear() is the way to
    // empty the list.
    if (collection != null && collection.size() != 0) {
      if (this.items.size() > 0) {
        this.items.clear();
      }
      this.items.addAll(collection);
      this.notifyDataSetChanged();
    }
  }

  @NonNull
  @Override
  public final T onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    View itemView = inflater.inflate(getItemLayoutId(viewType), viewGroup, false);
    return createViewHolder(itemView, viewType);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
