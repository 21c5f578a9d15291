/*
 * Feature entry holding display strings, image sources, an availability flag and an optional list
 * of child entries. filterEmpty prunes the children with valid(), and parent beans call it on each
 * entry before checking that entry's own valid(). Validity depends on the title and, for available
 * entries, on AdEntity's action check; the children never affect it.
 */
package com.telrovik.core.bean;

import android.text.TextUtils;

import com.lib.base.annotation.NotProguard;

import java.util.Iterator;
import java.util.List;

@NotProguard
public class FeaturesInfoEntity extends Feature {
    private String bgImage;
    private int bgImageResId;
    private String category;
    private String corner;
    private String desc;

    private String groupName;

    private String groupType;

    private String icon;
    /**
     * Null when absent, or after filterEmpty has removed every child, so callers must handle null
     * rather than an empty list.
     */
    private List<FeaturesInfoEntity> subFeatures;
    private String title;
    private boolean available;

    private int resId;
    private String unit;
    private String model;

    /**
     * Prunes only one level: children are tested with valid(), but their own subFeatures are left
     * as they are. The list must support Iterator.remove, or removal throws
     * UnsupportedOperationException.
     */
    public void filterEmpty() {
        if (subFeatures != null) {
            Iterator<FeaturesInfoEntity> iterator = subFeatures.iterator();
            while (iterator != null && iterator.hasNext()) {
                FeaturesInfoEntity featuresInfoEntity = iterator.next();
                if (featuresInfoEntity == null || !featuresInfoEntity.valid()) {
                    iterator.remove();
                }
            }
            // An emptied list is replaced by null; for example, three children that all lack
            // titles leave subFeatures null.
            if (subFeatures.size() == 0) {
                subFeatures = null;
            }
        }
    }

    public String getBgImage() {
        return bgImage;
    }

    public int getBgImageResId() {
        return bgImageResId;
    }

    public String getCategory() {
        return category;
    }

    public String getCorner() {
        return corner;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getIcon() {
        return icon;
    }

    public String getModel() {
        return model;
    }

    public int getResId() {
        return resId;
    }

    public List<FeaturesInfoEntity> getSubFeatures() {
        return subFeatures;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setBgImageResId(int bgImageResId) {
        this.bgImageResId = bgImageResId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCorner(String corner) {
        this.corner = corner;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setSubFeatures(List<FeaturesInfoEntity> subFeatures) {
        this.subFeatures = subFeatures;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public boolean valid() {
        // Unavailable entries skip the action check. available=false with action 0 and title
        // "Scan" is valid, while available=true with action 0 is not.
        if (available) {
            if (!super.valid()) {
                return false;
            }
        }
        // No entry without a title is valid.
        return !TextUtils.isEmpty(title);
    }
}
