/*
 * Feeds a ViewPager guide with one page per DialogContent, showing its title, description and
 * drawable. Pages are inflated in instantiateItem and removed in destroyItem.
 */
package com.telrovik.core.ui.flash.adapter;

import dialog.model.DialogContent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.telrovik.R;

import java.util.List;

public class SampleGuidePageAdapter extends PagerAdapter {

    private List<DialogContent> images;
    private Context context;
    private View[] views;

    public SampleGuidePageAdapter(Context context, List<DialogContent> imgList) {
        this.context = context;
        images = imgList;
        if (images != null && images.size() > 0) {
            // Sized once from the list when the adapter is built, and left null for a null or
            // empty list.
            views = new FrameLayout[images.size()];
        }
    }

    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Out-of-range positions, a missing context or list, or a null item give null instead of a
        // page.
        if (views == null || position >= views.length || position < 0 || context == null || images == null || position >= images.size()) {
            return null;
        }
        DialogContent item = images.get(position);
        if (item == null) {
            return null;
        }
        View view = views[position];
        // A view already held in views for this position is re-added as it is instead of being
        // inflated again.
        if(view!=null){
            container.addView(view);
            return view;
        }
        // Inflated with attachToRoot false, so the explicit addView below is the one that attaches
        // it.
        view = LayoutInflater.from(context).inflate(R.layout.layout_guide_item, container, false);
        container.addView(view);
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView descView = view.findViewById(R.id.tv_desc);
        ImageView imageView = view.findViewById(R.id.iv_guide);
        titleView.setText(item.getTitle());
        descView.setText(item.getDescription());
        imageView.setImageResource(item.getDrawableId());
        return view;
    }

    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check matches
        // each page to its key.
        return view == object;
    }
}
