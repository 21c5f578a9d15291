/*
 * Portrait-locked base activity that receives six optional strings through ARouter navigation
 * extras and combines them into one FeatureEntryData. onCreate locks the orientation, then calls
 * initEntryData, which injects the fields first and only then builds entryData from them.
 * Subclasses read entryData after super.onCreate has returned.
 */
package com.telrovik.core.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.base.actiivty.ImmersiveActivity
import com.telrovik.core.bean.FeatureEntryData
import kotlin.jvm.JvmField

// 功能入口页面
open class FeatureEntryActivity : ImmersiveActivity(){
    companion object {
        internal const val KEY_GROUP = "key_group"
        internal const val KEY_GROUP_NAME = "key_group_name"
        internal const val KEY_FEATURE_NAME = "key_feature_name"
        internal const val KEY_STATISTICS_TYPE = "key_statistics_type"
        internal const val KEY_TYPE = "key_type"
        internal const val KEY_TAB_TYPE = "tabType"
    }

    @Autowired(name = KEY_GROUP)
    @JvmField
    var group: String? = null

    @Autowired(name = KEY_GROUP_NAME)
    @JvmField
    var groupName: String? = null

    @Autowired(name = KEY_FEATURE_NAME)
    @JvmField
    var featureName: String? = null

    @Autowired(name = KEY_STATISTICS_TYPE)
    @JvmField
    var statisticsType: String? = null

    @Autowired(name = KEY_TYPE)
    @JvmField
    var type: String? = null

    @Autowired(name = KEY_TAB_TYPE)
    @JvmField
    var tabType: String? = null


    /**
     * Stays null until initEntryData runs, so a subclass that reads it before super.onCreate gets
     * null.
     */
    var entryData: FeatureEntryData? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initEntryData()
    }

    /** Reads the extras into the fields and entryData; subclasses call it again for their own. */
    protected fun initEntryData() {
        // Injection must come before the constructor call, or every field passed below would still
        // be null.
        ARouter.getInstance().inject(this)

        // The argument order puts type before statisticsType, which differs from the order the
        // fields are declared in.
        entryData = FeatureEntryData(group, groupName, featureName, type, statisticsType, tabType)
    }
}
