package com.telrovik.core.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView

import androidx.viewpager.widget.PagerAdapter

import com.lib.base.imageloader.ImageLoader2
import com.telrovik.R

/**
 * One ImageView inside a ScrollView per page, so tall images scroll vertically inside the pager.
 */
class ImagePageAdapter constructor(
    var context: Context,
    var dataList: List<String>
) : PagerAdapter() {
    private val scrollViews = ArrayList<ScrollView>(dataList.size)
    private val imageViews = ArrayList<ImageView>(dataList.size)

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View?)
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The caches grow only by append, so each cached ScrollView carries its page position as a
        // tag and the views of a page are found by that tag rather than by list index.
        val cachedIndex = scrollViews.indexOfFirst { it.tag == position }
        var scrollView = if (cachedIndex >= 0) {
            scrollViews[cachedIndex]
        } else {
            null
        }
        var imageView = if (cachedIndex >= 0) {
            imageViews[cachedIndex]
        } else {
            null
        }

        // Views are created once per page and reused on later instantiations
        if (imageView == null) {
            imageView = ImageView(context)
            imageView.adjustViewBounds = true
            if (scrollView == null) {
                scrollView = ScrollView(context)
            }
            scrollView.removeAllViews()
            scrollView.tag = position
            // The width matches the parent and the height wraps the content, so with
            // adjustViewBounds the image keeps its aspect ratio and can grow taller than the page.
            scrollView.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            imageViews.add(imageView)
            scrollViews.add(scrollView)
        }

        // The image is reloaded on every instantiation, even when the views are reused.
        ImageLoader2.loadFileThumbnail(context, dataList[position], imageView, R.drawable.shape_white_bg_radius_16)
        container.addView(scrollView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return scrollView!!
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
