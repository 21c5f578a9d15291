/*
 * Lists the share formats found in a set of keys as rows where at most one can be selected.
 * initKeys turns the set into the ordered list mKeys and preselects its first entry.
 * onBindViewHolder draws each row from getFormatInfo and handles taps, and each tap redraws every
 * row so only one radio stays checked. getSelectedKey reads the choice back, and setDataSet swaps
 * in a new set.
 */
package com.telrovik.core.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telrovik.R

class ShareFormatAdapter constructor(
    private val mContext: Context,
    private var mDataList: Set<String>?
) : RecyclerView.Adapter<ShareFormatAdapter.ViewHolder>() {

    private val mKeys = ArrayList<String>()
    /**
     * Index into mKeys of the chosen row, or -1 when nothing is chosen.
     */
    private var mSelectPosition = -1

    init {
        initKeys()
    }

    /**
     * Maps a key to its row label and icon; any other key gets an empty label, which
     * onBindViewHolder hides as GONE.
     */
    private fun getFormatInfo(key: String): Pair<String, Int> {
        return when (key) {
            "key_img" -> Pair("图片", R.drawable.file_im_image)
            "key_txt" -> Pair("TXT", R.drawable.file_im_txt)
            "key_word" -> Pair("WORD", R.drawable.file_im_word)
            "key_pdf" -> Pair("PDF", R.drawable.file_im_pdf)
            "key_excel" -> Pair("EXCEL", R.drawable.file_im_excel)
            "key_ppt" -> Pair("PPT", R.drawable.file_im_ppt)
            "key_audio" -> Pair("音频", R.drawable.file_im_music)
            else -> Pair("", R.drawable.file_im_unknown)
        }
    }

    /**
     * Keys are added in a fixed display order, whatever the order of the set; mKeys is cleared by
     * setDataSet before a non-empty set is read again.
     */
    private fun initKeys() {
        // Keys not listed below are ignored, so a set with only unknown keys leaves mKeys empty
        // and the selection at -1.
        if (mDataList.isNullOrEmpty()) return

        mDataList?.let {
            if (it.contains("key_img")) {
                mKeys.add("key_img")
            }
            if (it.contains("key_audio")) {
                mKeys.add("key_audio")
            }
            if (it.contains("key_pdf")) {
                mKeys.add("key_pdf")
            }
            if (it.contains("key_word")) {
                mKeys.add("key_word")
            }
            if (it.contains("key_excel")) {
                mKeys.add("key_excel")
            }
            if (it.contains("key_ppt")) {
                mKeys.add("key_ppt")
            }
            if (it.contains("key_txt")) {
                mKeys.add("key_txt")
            }
            // The first key is preselected whenever at least one key is recognised.
            mSelectPosition = if (mKeys.isEmpty()) -1 else 0
        }
    }

    /**
     * Returns the empty string when no row is selected.
     */
    fun getSelectedKey(): String {
        return if (mSelectPosition >= 0) {
            mKeys[mSelectPosition]
        } else {
            ""
        }
    }

    override fun getItemCount(): Int {
        return mKeys.size
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val key = mKeys[position]
        val formatInfo = getFormatInfo(key)
        if (formatInfo.first.isNotEmpty()) {
            holder.rootLayout.visibility = View.VISIBLE
            holder.titleView.text = String.format("以%s格式分享", formatInfo.first)
            holder.imageView.setImageResource(formatInfo.second)
        } else {
            holder.rootLayout.visibility = View.GONE
        }

        // The click handler captures this position. Tapping the checked row unchecks it and sets
        // -1. Tapping row 2 while row 0 is selected sets 2, and the full rebind then unchecks row
        // 0.
        holder.selectButton.isChecked = (mSelectPosition == position)
        holder.rootLayout.setOnClickListener {
            holder.selectButton.isChecked = !holder.selectButton.isChecked
            if (holder.selectButton.isChecked) {
                mSelectPosition = position
            } else {
                mSelectPosition = -1
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_share_format, parent, false)
        return ViewHolder(inflate)
    }

    fun setDataSet(dataSet: Set<String>?) {
        mDataList = dataSet
        // A null or empty set neither clears mKeys nor passes initKeys' early return, so the
        // previous keys and selection stay in place.
        if (!dataSet.isNullOrEmpty()) {
            mKeys.clear()
        }
        initKeys()
        notifyDataSetChanged()
    }

    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view: View = itemView
        var rootLayout: View = itemView.findViewById(R.id.rl_root)
        var titleView: TextView = view.findViewById(R.id.tv_title)
        var imageView: ImageView = view.findViewById(R.id.iv_img)
        var selectButton: RadioButton = view.findViewById(R.id.rb_select)
    }

}
