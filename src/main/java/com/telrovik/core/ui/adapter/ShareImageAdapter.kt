/*
 * Shows image files as thumbnails with a radio button each and lets any number of them be
 * selected. mSelectItems maps an adapter position to its file path, and the constructor preselects
 * position 0. Row taps, selectAll and clearSelection all report the new count and paths to the
 * optional OnSelectListener.
 */
package com.telrovik.core.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.lib.base.imageloader.ImageLoader2
import com.telrovik.R

import java.io.File

/**
 * Description: 分享图片列表适配器
 */
class ShareImageAdapter constructor(
    private val mContext: Context,
    private var mDataList: List<String>?,
    private val mListener: OnSelectListener? = null
) : RecyclerView.Adapter<ShareImageAdapter.ViewHolder>() {

    interface OnSelectListener {
        fun onSelectChanged(count: Int, selectItems: List<String>?)
    }

    // 当前默认选中第一项
    private val mSelectItems = HashMap<Int, String>()

    /**
     * Only the constructor preselects; setDataList starts with nothing selected.
     */
    init {
        if (!mDataList.isNullOrEmpty()) {
            mSelectItems[0] = mDataList!![0]
        }
    }

    fun setDataList(dataList: List<String>?) {
        mDataList = dataList
        // Positions refer to the old list, so the selection is dropped with it.
        mSelectItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Values come in HashMap iteration order, which need not follow position order.
     */
    fun getSelectedItems(): List<String> {
        return mSelectItems.values.toList()
    }

    fun hasSelection(): Boolean {
        return mSelectItems.size > 0
    }

    fun isAllSelected(): Boolean {
        // With no items and no selection this is 0 == 0, so it returns true.
        return itemCount == mSelectItems.size
    }

    override fun getItemCount(): Int {
        return mDataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList?.get(position) ?: return
        ImageLoader2.loadFileTransformed(
            mContext,
            holder.imageView,
            File(data),
            R.drawable.shape_white_bg_radius_16,
            false
        )
        // A tap flips the radio in place and updates the map without a rebind, since only this row
        // changes.
        holder.selectButton.isChecked = mSelectItems.containsKey(position)
        holder.frameRoot.setOnClickListener {
            holder.selectButton.isChecked = !holder.selectButton.isChecked
            if (holder.selectButton.isChecked) {
                mSelectItems[position] = data
            } else {
                mSelectItems.remove(position)
            }
            mListener?.onSelectChanged(mSelectItems.size, getSelectedItems())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_share_img, parent, false)
        return ViewHolder(inflate)
    }

    /**
     * Keys are positions, so items already selected are overwritten rather than added twice.
     */
    fun selectAll() {
        mDataList?.forEachIndexed { index, s ->
            mSelectItems[index] = s
        }
        mListener?.onSelectChanged(mSelectItems.size, getSelectedItems())
        notifyDataSetChanged()
    }

    fun clearSelection() {
        mSelectItems.clear()
        mListener?.onSelectChanged(mSelectItems.size, getSelectedItems())
        notifyDataSetChanged()
    }

    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view: View = itemView
        var frameRoot: View = itemView.findViewById(R.id.fl_root)
        var imageView: ImageView = view.findViewById(R.id.iv_image)
        var selectButton: RadioButton = view.findViewById(R.id.rb_select)
    }

}
