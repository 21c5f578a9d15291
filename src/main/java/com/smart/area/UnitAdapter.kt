/*
 * Backs a RecyclerView with one row per unit, showing each row as name(symbol) from two parallel
 * lists. A tap on a row passes the symbol, the name and the row position to a listener that can be
 * set at any time.
 */
package com.smart.area

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class UnitAdapter(
    private val mContext: Context,
    private val mUnitList: List<String>,
    private val mUnitDescList: List<String>,
): RecyclerView.Adapter<UnitAdapter.UnitHolder>() {

    interface UnitItemClickListener {
        fun onClicked(unit: String, unitDesc: String, index: Int)
    }

    class UnitHolder(var itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvUnit: TextView

        init {
            tvUnit = itemView.findViewById(R.id.tv_unit)
        }
    }

    private var itemClickListener: UnitItemClickListener? = null

    /**
     * The listener field is read at click time, so a listener set after binding still receives
     * clicks.
     */
    override fun onBindViewHolder(holder: UnitHolder, position: Int) {
        val unitDesc = mUnitDescList[position]
        val unit = mUnitList[position]
        holder.tvUnit.text = "${unitDesc}(${unit})"
        holder.tvUnit.setOnClickListener {
            // position is captured when the row is bound, and it indexes both lists.
            itemClickListener?.onClicked(unit, unitDesc, position)
        }
    }

    /**
     * Only the binding's root is used; the holder looks up its TextView by id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(mContext),
            R.layout.item_area_unit, parent, false
        )
        return UnitHolder(binding.root)
    }

    fun setItemClickListener(listener: UnitItemClickListener?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        // If the list sizes differ, no rows are shown, so a bind can never index past the shorter
        // list.
        return if (mUnitList.size == mUnitDescList.size) mUnitList.size else 0
    }

}
