/*
 * Holds a row view for a RecyclerView and routes its clicks. The constructor calls initView and
 * then installs a click handler. The handler calls onItemClicked first and then the optional
 * listener, both with the item last given to setItem.
 */
package app.framework.ui.base.list;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.framework.recyclerview.IItemClick;
import com.galdetix.env.framework.recyclerview.Selectable;

/**
 * View适用于RecyclerView.ViewHolder，实现Selectable<T>，isSelected(T item)
 *
 * @param <T> 数据类型
 */

public abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder implements Selectable<T> {
  public View rootView;
  public T item;
  public IItemClick<T> itemClickListener;

  public abstract void onItemClicked(View view, T item);

  public abstract void initView();

  public abstract void bindData(T item);

  public BaseViewHolder2(View view) {
    super(view);
    rootView = view;
    // initView runs inside this constructor, before any subclass field initializers run, so
    // subclass fields assigned in their declarations are still unset while it executes.
    initView();
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClicked(view, item);
        if (itemClickListener != null) {
          itemClickListener.onItemClick(item);
        }
      }
    });
  }

  public final View getRootView() {
    return rootView;
  }

  public <V extends View> V findView(@IdRes int id) {
    return ((V) rootView.findViewById(id));
  }

  public void setItemClickListener(IItemClick<T> listener) {
    this.itemClickListener = listener;
  }

  public void setItem(T item) {
    this.item = item;
  }
}
