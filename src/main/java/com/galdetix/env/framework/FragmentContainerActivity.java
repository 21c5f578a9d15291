/*
 * Opens an activity that hosts a single fragment chosen by its class at launch time. startFragment
 * packs the fragment class (as a Serializable) and its argument Bundle under the two key
 * constants. onExtrasReceived reads them back into the public fields, and initViews turns them
 * into a fragment placed in the layout's container view. initViews therefore relies on
 * onExtrasReceived having filled fragmentClass first; otherwise createFragment fails, returns null
 * and the screen stays empty.
 */
package com.galdetix.env.framework;

import navigation.Navigator;
import navigation.Params;

import app.framework.ui.base.BaseActivity2;
import app.framework.ui.base.BaseFragment2;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galdetix.env.R;

/**
 * 承载单个 Fragment 的轻量级界面，结合 BaseFragment，降低 FragmentActivity 相关的样板代码开发
 */
public class FragmentContainerActivity extends BaseActivity2 {
    /**
     * Shared by startFragment, which writes these keys, and onExtrasReceived, which reads them;
     * renaming one side alone leaves fragmentClass null.
     */
    public static final String fragmentClassKey = "param_fragment_class";
    public static final String fragmentExtrasKey = "param_fragment_extras";

    public Class<? extends BaseFragment2> fragmentClass;
    public Bundle fragmentExtras;

    public static void startFragmentDefault(Context context,
                                            Class<? extends BaseFragment2> fragmentClass,
                                            Bundle fragmentExtras) {
        // Same as startFragment with the clear-top flag set to false.
        startFragment(context, fragmentClass, false, fragmentExtras);
    }


    public static void startFragment(Context context,
                                     Class<? extends BaseFragment2> fragmentClass,
                                     boolean isClearTop,
                                     Bundle fragmentExtras) {

        Navigator.startActivityWithParams(context, FragmentContainerActivity.class, isClearTop, Params.create()
                .putSerializable(fragmentClassKey, fragmentClass)
                .putBundle(fragmentExtrasKey, fragmentExtras)
        );
    }

    private BaseFragment2 createFragment() {

        try {
            // Fragment.instantiate builds the fragment through its public no-argument constructor
            // and attaches fragmentExtras as its arguments; a null fragmentClass, a missing
            // constructor or a failed cast is caught, printed, and yields null.
            return (BaseFragment2) Fragment.instantiate(
                    this,
                    fragmentClass.getName(),
                    fragmentExtras
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onExtrasReceived(@NonNull Bundle extras) {
        super.onExtrasReceived(extras);
        try {
            // When the key is absent fragmentClass becomes null; an exception here is printed and
            // leaves both fields as they were.
            fragmentClass = (Class<? extends BaseFragment2>) extras.getSerializable(fragmentClassKey);
            fragmentExtras = extras.getBundle(fragmentExtrasKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void initViews() {

        BaseFragment2 fragment = createFragment();
        // A null fragment leaves the container empty instead of crashing the activity.
        if (fragment != null) {
            replaceFragment(fragment, R.id.activity_container);
        }
    }


}
