/*
 * Fetches the home configuration and, on a non-null result, stores a fetch timestamp and the data
 * and then posts a RemoteConfigEvent. It also builds the four onboarding guide pages from string
 * and image resources. Navigation goes through the attached view, so gotoMain does nothing once
 * detachView has cleared it.
 */
package com.telrovik.core.ui.flash.presenter;

import app.service.EventBusKt;

import event.RemoteConfigEvent;

import androidx.annotation.Nullable;

import com.lib.base.util.MmkvStore;
import com.lib.http.RequestCallback;
import com.telrovik.R;
import com.telrovik.core.api.ConfigRequests;
import com.telrovik.core.bean.HomeInfoEntity;
import com.telrovik.core.ui.flash.view.IFlashView;
import com.telrovik.os.AppRuntime;

import dialog.model.DialogContent;

import java.util.ArrayList;
import java.util.List;

public class FlashPresenter extends BasePresenter<IFlashView> {

    public void loadRemoteConfig() {
        ConfigRequests.fetchHomeConfig(new RequestCallback<HomeInfoEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onSuccess(@Nullable HomeInfoEntity data) {
                // A null payload is ignored, so the stored timestamp and home data stay unchanged
                // and no event is posted. Failures are ignored the same way.
                if (data != null) {
                    MmkvStore.putLong("home", "key_fetch_remote_config_time", System.currentTimeMillis());
                    com.telrovik.core.storage.HomeDataStore.saveHomeInfo(data);
                    EventBusKt.postEvent(new RemoteConfigEvent());
                }
            }
            @Override
            public void onFail(int code, @Nullable String msg) {
            }
        });
    }

    /**
     * Resources are read through the app-wide context, so this works with no view attached. The
     * list always holds exactly four entries, in fixed order.
     */
    public List<DialogContent> buildGuideItems() {
        List<DialogContent> list = new ArrayList<>();
        list.add(new DialogContent(AppRuntime.getContext().getString(R.string.guide_title_1),
                AppRuntime.getContext().getString(R.string.guide_desc_1),
                R.drawable.guidance_image_1));
        list.add(new DialogContent(AppRuntime.getContext().getString(R.string.guide_title_2),
                AppRuntime.getContext().getString(R.string.guide_desc_2),
                R.drawable.guidance_image_2));
        list.add(new DialogContent(AppRuntime.getContext().getString(R.string.guide_title_3),
                AppRuntime.getContext().getString(R.string.guide_desc_3),
                R.drawable.guidance_image_3));
        list.add(new DialogContent(AppRuntime.getContext().getString(R.string.guide_title_4),
                AppRuntime.getContext().getString(R.string.guide_desc_4),
                R.drawable.guidance_image_4));
        return list;
    }

    public boolean hasView() {
        return view != null;
    }

    /**
     * After detachView the view is null, and this becomes a no-op.
     */
    public void gotoMain() {
        if (hasView()) {
            view.gotoMainActivity();
        }
    }
}
