/*
 * Holds a list of feature entries and a useLocal flag. filterEmpty must run before valid(),
 * because valid() only checks that the list is non-null.
 */
package com.telrovik.core.bean;

import com.lib.base.annotation.NotProguard;

import java.util.Iterator;
import java.util.List;

@NotProguard
public class ToolInfoEntity implements Entity {
    private List<FeaturesInfoEntity> features;
    private boolean useLocal = false;

    public void filterEmpty() {
        if (features != null) {
            Iterator<FeaturesInfoEntity> iterator = features.iterator();
            while (iterator != null && iterator.hasNext()) {
                FeaturesInfoEntity featuresInfoEntity = iterator.next();
                // Same pruning as HomeInfoEntity's features: null entries go first, then each
                // entry prunes its children and is dropped if its own valid() fails.
                if (featuresInfoEntity == null) {
                    iterator.remove();
                    continue;
                }
                featuresInfoEntity.filterEmpty();
                if (!featuresInfoEntity.valid()) {
                    iterator.remove();
                }
            }
            if (features.size() == 0) {
                features = null;
            }
        }
    }

    public List<FeaturesInfoEntity> getFeatures() {
        return features;
    }

    public boolean isUseLocal() {
        return useLocal;
    }

    public void setFeatures(List<FeaturesInfoEntity> features) {
        this.features = features;
    }

    public void setUseLocal(boolean useLocal) {
        this.useLocal = useLocal;
    }

    @Override
    public boolean valid() {
        // True only when at least one entry survived filterEmpty, since an emptied list is set to
        // null. Without filtering, an empty list passes.
        return features != null;
    }
}
