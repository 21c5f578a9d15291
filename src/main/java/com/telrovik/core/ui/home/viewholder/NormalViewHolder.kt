/*
 * Binds nothing: bind ignores its data, so the row shows its layout unchanged.
 */
package com.telrovik.core.ui.home.viewholder

import android.view.View

class NormalViewHolder(itemView: View) : IViewHolder(itemView) {


    override fun bind(data: Any?) {

    }
}
