/*
 * Base for home list view holders. It carries the host activity and tab type, which are set after
 * construction, maps a corner label to a badge drawable, and handles item clicks. A click is
 * dropped if it comes too fast or the entity is null. Otherwise it opens the sub-feature list when
 * the entity has sub-features, or the ad target when it has none, and then sends a click statistic
 * tagged with the tab type.
 */
package com.telrovik.core.ui.home.viewholder;

import app.service.ServiceProvider;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.base.util.ClickUtils;
import com.lib.base.util.ParamDecoder;
import com.lib.service.data.WlbEvent;
import com.telrovik.R;
import com.telrovik.core.bean.FeaturesInfoEntity;
import com.telrovik.core.utils.ActivityNavigator;
import com.telrovik.core.utils.AdEntityHelper;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class IViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    public static final int VIEW_TYPE_3 = 3;
    public static final int VIEW_TYPE_4 = 4;
    public static final int VIEW_TYPE_5 = 5;
    public static final int VIEW_TYPE_6 = 6;
    public static final int VIEW_TYPE_7 = 7;

    protected FragmentActivity activity;
    protected String tabType;

    public abstract void bind(Object data);

    public IViewHolder(@NonNull @NotNull View itemView) {
        super(itemView);
    }

    /**
     * Matching is exact and case-sensitive: "HOT" and "NEW" return badges, while anything else,
     * including "hot" or an empty label, returns 0.
     */
    public static int getCornerIcon(String corner) {
        if (TextUtils.isEmpty(corner)) {
            return 0;
        }
        if (corner.equals("HOT")) {
            return R.drawable.home_corner_hot;
        } else if (corner.equals("NEW")){
            return R.drawable.home_corner_new;
        }
        return 0;
    }


    public void handleClick(FeaturesInfoEntity entity, boolean isVertical) {
        if (ClickUtils.isFastClick() || entity == null) {
            return;
        }

        List<FeaturesInfoEntity> subFeatures = entity.getSubFeatures();
        // The tab type is written onto the entity before either navigation path receives it.
        entity.setTabType(tabType);
        if(subFeatures !=null && subFeatures.size()>0){
            ActivityNavigator.openSubFeatures(entity, isVertical ? "1" : "0", ParamDecoder.getParam(entity.getLink(),"key_check_vip"));
        } else{
            AdEntityHelper.openAd(entity, activity);
        }
        // A missing statistics type is sent as an empty string.
        ServiceProvider.getStatisticsService().sendEvent(new WlbEvent.Builder("click").withType(TextUtils.isEmpty(entity.getStatisticsType())? "":entity.getStatisticsType()).withPageName(tabType).build());
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }
}
