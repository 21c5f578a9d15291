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


  public int selectedPosition;
  public List<V> items;
  public IItemClick<V> itemClickListener;
  public LayoutInflater inflater;

  /**
   * A null context leaves items and inflater null, and any later call on the adapter will throw.
   */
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

  /**
   * Returns a copy, so changes to the returned list do not touch the adapter.
   */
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
  public final void onBindViewHolder(T viewHolder, int i) {
    if (viewHolder == null) {
      return;
    }
    // Out-of-range positions are ignored rather than thrown on.
    if (i < 0 || i > this.items.size() - 1) {
      return;
    }
    V v = this.items.get(i);
    viewHolder.setItem(v);
    viewHolder.bindData(v);
    viewHolder.setItemClickListener(this.itemClickListener);
    // The last bound selected item sets selectedPosition, so it tracks binding order, not data
    // order.
    if (viewHolder.isSelected(v)) {
      this.selectedPosition = i;
    }
  }

  public void addItem(V v) {
    if (v == null) {
      return;
    }
    this.items.add(v);
    this.notifyDataSetChanged();
  }

  public void setItemClickListener(IItemClick<V> iItemClick) {
    this.itemClickListener = iItemClick;
  }

  public void insertItem(V v, int i) {
    if (v == null) {
      return;
    }
    if (i < 0) {
      i = 0;
    } else if (i > this.items.size()) {
      i = this.items.size();
    }
    this.items.add(i, v);
    this.notifyDataSetChanged();
  }

  public final void addItems(Collection<V> collection) {
    if (collection != null && collection.size() != 0) {
      this.items.addAll(collection);
      this.notifyDataSetChanged();
    }
  }


  public final void removeItemAt(int i) {
    // Only the upper bound is checked; a negative index throws from List.remove.
    if (i < this.items.size()) {
      this.items.remove(i);
      this.notifyDataSetChanged();
    }
  }

  public final void removeItem(V v) {
    if (v == null) {
      return;
    }
    // Removes only the first equal element, by equals().
    if (this.items.contains(v)) {
      this.items.remove(v);
      this.notifyDataSetChanged();
    }
  }

  public final void removeItems(Collection<V> collection) {
    if (collection != null && collection.size() != 0) {
      if (this.items.removeAll(collection)) {
        this.notifyDataSetChanged();
      }
    }
  }

  public void setSelectedPosition(int i) {
    this.selectedPosition = i;
  }

  public int getSelectedPosition() {
    return this.selectedPosition;
  }

  public void replaceItems(Collection<V> collection) {
    // An empty or null collection leaves the current items unchanged instead of clearing them.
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
  public final T onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View inflate = inflater.inflate(getItemLayoutId(i), viewGroup, false);
    return createViewHolder(inflate, i);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
