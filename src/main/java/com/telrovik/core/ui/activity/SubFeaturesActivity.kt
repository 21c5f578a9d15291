/*
 * Shows a list of sub-entries taken from a parent entity that arrives as a JSON route parameter.
 * In onCreate, ARouter injects the route fields, the JSON is parsed into featuresInfo, and its
 * subFeatures list drives a RecyclerView adapter. Each row takes its icon either from a local
 * resource id or from a URL, depending on useRes. A tapped row receives the parent's tabType, is
 * opened through AdEntityHelper, and is reported as a click statistics event.
 */
package com.telrovik.core.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.service.ServiceProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.imageloader.ImageLoader2
import com.lib.base.util.ClickUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.lazyActivityView
import com.lib.service.data.WlbEvent
import com.telrovik.R
import com.telrovik.core.bean.FeaturesInfoEntity
import com.telrovik.core.ui.home.viewholder.IViewHolder
import com.telrovik.core.utils.AdEntityHelper
import com.telrovik.os.AppRuntime
import kotlin.jvm.JvmField

/**
 * 二级功能列表页。
 */
@Route(path = "/ar/activity/subfeatures")
class SubFeaturesActivity : ImmersiveActivity() {

    /**
     * Raw JSON of the parent entity, filled by ARouter.inject; it stays null until that call runs.
     */
    @Autowired(name = "features")
    @JvmField
    var featuresJson: String? = null

    /**
     * Only the exact string "1" switches row icons to item.resId; any other value, including null,
     * loads item.icon instead.
     */
    @Autowired(name = "useRes")
    @JvmField
    var useRes: String? = null

    private val rvSubFeatures by lazyActivityView<RecyclerView>(R.id.rv_sub_features)
    /**
     * Parsed parent, kept after onCreate so that clicks can copy its tabType onto the chosen
     * child.
     */
    private var featuresInfo: FeaturesInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        setContentView(R.layout.activity_sub_features)
        // Injection has to come before fromJson, because until then featuresJson is still null and
        // nothing would be parsed.
        ARouter.getInstance().inject(this)
        featuresInfo = JsonUtils2.fromJson(featuresJson, FeaturesInfoEntity::class.java)
        
        val subFeatures = featuresInfo?.subFeatures
        // When the parse yields nothing or the list is empty, initView is skipped, so the
        // RecyclerView gets no adapter and the page stays blank.
        if (subFeatures != null && subFeatures.isNotEmpty()) {
            initView(subFeatures)
        }
    }

    private fun initView(list: List<FeaturesInfoEntity>) {
        rvSubFeatures.layoutManager = LinearLayoutManager(this)
        rvSubFeatures.adapter = object : BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(R.layout.layout_sub_features_item, list) {

            override fun convert(helper: BaseViewHolder, item: FeaturesInfoEntity?) {
                if (item == null) return

                val ivIcon = helper.getView<ImageView>(R.id.iv_icon)
                if ("1" == useRes) {
                    helper.setImageResource(R.id.iv_icon, item.resId)
                } else {
                    val icon = item.icon
                    // An empty icon string uses the default drawable directly and skips the image
                    // load.
                    if (icon.isEmpty()) {
                        helper.setImageResource(R.id.iv_icon, R.drawable.home_subfeature_default)
                    } else {
                        ImageLoader2.loadStringWithPlaceholder(
                            AppRuntime.getContext(),
                            ivIcon,
                            item.icon,
                            R.drawable.home_subfeature_default,
                            R.drawable.home_subfeature_default,
                            false
                        )
                    }
                }

                helper.setText(R.id.tv_title, item.title ?: "")
                helper.setText(R.id.tv_desc, item.desc ?: "")

                // Available items hide the upcoming badge and show the corner image only when
                // getCornerIcon returns a non-zero id; unavailable items only set and show the
                // upcoming badge.
                if (item.isAvailable) {
                    helper.setVisible(R.id.iv_upcoming, false)
                    if (IViewHolder.getCornerIcon(item.corner) == 0) {
                        helper.setVisible(R.id.iv_corner, false)
                    } else {
                        helper.setImageResource(R.id.iv_corner, IViewHolder.getCornerIcon(item.corner))
                        helper.setVisible(R.id.iv_corner, true)
                    }
                } else {
                    helper.setImageResource(R.id.iv_upcoming, R.drawable.home_upcoming)
                    helper.setVisible(R.id.iv_upcoming, true)
                }

                // 控制最后一个item的底部分割线隐藏
                if (helper.layoutPosition == list.size - 1) {
                    // With three items, position 2 hides the divider while positions 0 and 1 show
                    // it; the else branch resets rows that are reused.
                    helper.setVisible(R.id.bottom_line, false)
                } else {
                    helper.setVisible(R.id.bottom_line, true)
                }
            }
        }.apply {
            // Rapid repeat taps are dropped by ClickUtils, and the position is checked against
            // list.indices before it is used.
            setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
                if (ClickUtils.isFastClick()) {
                    return@setOnItemClickListener
                }
                if (position in list.indices) {
                    handleEntryClick(list[position])
                }
            }
        }
    }

    private fun handleEntryClick(entity: FeaturesInfoEntity) {
        // The parent's tabType overwrites the child's before opening, so the statistics event
        // below reports the parent's value, which may be null.
        entity.tabType = featuresInfo?.tabType
        AdEntityHelper.openAd(entity, this)
        ServiceProvider.getStatisticsService().sendEvent(
            WlbEvent("click", entity.statisticsType, entity.tabType)
        )
    }
}
