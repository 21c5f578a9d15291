/*
 * RecyclerView adapter that shows FilePickData rows with an icon, name, update time and size. Taps
 * go to the optional listener after a fast-click check. setItems is the only way to change the
 * rows: it copies the given list into the adapter's own list and redraws everything.
 */
package com.telrovik.core.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.findView
import com.telrovik.R
import com.telrovik.core.func.FileIcons
import com.telrovik.core.func.FilePickData

class FileInfoAdapter(private val context: Context, private val listener: OnClickListener? = null) : RecyclerView.Adapter<FileInfoAdapter.ViewHolder>() {
    interface OnClickListener {
        fun onClicked(data: FilePickData)
    }

    /**
     * The adapter owns this list and changes it only in setItems, which copies the caller's list
     * so later changes to that list don't reach the adapter.
     */
    private val items = ArrayList<FilePickData>()

    class ViewHolder(var itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootLayout: View = itemView.findView(R.id.vg_item_root)
        var icon: ImageView = itemView.findView(R.id.iv_icon)
        var name: TextView = itemView.findView(R.id.tv_name)
        var createTime: TextView = itemView.findView(R.id.tv_create_time)
        var size: TextView = itemView.findView(R.id.tv_size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_file_info, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        // The icon is picked from the path or URI, so two rows with the same extension share an
        // icon.
        holder.icon.setImageResource(FileIcons.getIconForPath(data.getPathOrUri()))
        // A null file name is shown as an empty label.
        holder.name.text = data.fileName ?: ""
        holder.createTime.text = data.getFormattedUpdatedTime()
        holder.size.text = data.getFormattedFileSize()
        // The listener is set again on every bind, so a recycled holder always reports the item at
        // its current position.
        holder.rootLayout.setOnClickListener { handleItemClick(data, it) }
    }

    private fun handleItemClick(data: FilePickData, view: View) {
        // A repeated tap within ClickUtils' fast-click window is dropped before it reaches the
        // listener.
        if (ClickUtils.isFastClick()) return

        listener?.onClicked(data)
    }

    fun setItems(list: List<FilePickData>?) {
        items.clear()
        // A null or empty list leaves the adapter empty, e.g. setItems(null) gives getItemCount()
        // of 0.
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        }
        // The whole list is redrawn, with no per-item diff or animation.
        notifyDataSetChanged()
    }
}
