/*
 * Builds fallback home and tool data from bundled JSON assets and fills in local drawable ids.
 * loadDefaultHome and loadDefaultTool each parse an asset through readAssetJson, set isUseLocal,
 * then walk the banners, features and sub-features, mapping exact titles to drawables. Every call
 * reads and parses the asset again, because nothing is cached. If the parse yields null, the
 * caller gets null and no icons are mapped. One shared object is exposed through the lazy
 * companion instance.
 */
package com.telrovik.core.storage

import android.text.TextUtils
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.telrovik.R
import com.telrovik.constants.RouteConst
import com.telrovik.core.bean.BannersInfoEntity
import com.telrovik.core.bean.FeaturesInfoEntity
import com.telrovik.core.bean.HomeInfoEntity
import com.telrovik.core.bean.InputLanguage
import com.telrovik.core.bean.ToolInfoEntity
import com.telrovik.os.AppRuntime

class DefaultData private constructor() {
    fun loadDefaultHome(): HomeInfoEntity? {
        return readAssetJson(
            "data/def_home.json",
            HomeInfoEntity::class.java
        )?.apply {
            isUseLocal = true
            applyHomeIcons(this)
        }
    }

    /**
     * Each read parses def_home.json again and maps every icon, only to return the languages list.
     * The result is null if the parse fails or the entity has no languages.
     */
    val defaultLanguages: MutableList<InputLanguage?>?
        get() = loadDefaultHome()?.languages


    fun loadDefaultTool(): ToolInfoEntity? {
        return readAssetJson(
            "data/def_tool.json",
            ToolInfoEntity::class.java
        )?.apply {
            isUseLocal = true
            applyToolIcons(this)
        }
    }

    // 首页图标映射
    private fun applyHomeIcons(entity: HomeInfoEntity) {
        // Null lists are skipped by the safe call, and null entries are skipped by let.
        entity.banners?.forEach { e -> e?.let { applyBannerIcon(it) } }
        entity.features?.forEach { e -> e?.let { applyFeatureIcon(it) } }
    }

    // 轮播图标映射
    private fun applyBannerIcon(bannersInfoEntity: BannersInfoEntity) {
        // Only a banner whose link equals RouteConst.getVipUrl() gets a resource id; other banners keep
        // whatever resId they already had.
        if (TextUtils.equals(bannersInfoEntity.link, RouteConst.getVipUrl())) R.drawable.icon_banner_vip
            .also { bannersInfoEntity.resId = it }
    }

    // 功能图标映射
    private fun applyFeatureIcon(feature: FeaturesInfoEntity) {
        // Only features with style 1 get a background. Any title besides the two in
        // getFeatureBgRes sets bgImageResId to 0.
        if (feature.style == 1) {
            val name = feature.title
            feature.bgImageResId = getFeatureBgRes(name)
        }
        val name = feature.title
        // Every feature's resId is overwritten. A title with no case here gets 0, which replaces
        // any earlier value.
        feature.resId = getFeatureIconRes(name)
        feature.subFeatures?.forEach { inner ->
            inner?.let {
                // A null sub-feature title falls through to the else branch and gets 0.
                val n = it.title ?: ""
                it.resId = getFeatureIconRes(n)
            }
        }
    }

    private fun getFeatureIconRes(name: String): Int {
        // Titles must match exactly. Any title not listed, or one that differs in spacing or case,
        // maps to 0. Two titles map to _big drawables here; applyToolIcons replaces those for tool
        // entries.
        return when (name) {
            "录音转文字" -> R.drawable.ic_feat_lyzwz_big
            "音频转文字" -> R.drawable.ic_feat_ypzwz
            "PDF转图片" -> R.drawable.ic_feat_pdf_pic
            "图片转PDF" -> R.drawable.ic_feat_pic_pdf
            "Word转图片" -> R.drawable.ic_feat_word_pic
            "文件扫描" -> R.drawable.ic_feat_wjsm
            "证件扫描" -> R.drawable.ic_feat_zjsm

            "动物识别" -> R.drawable.ic_feat_dwsb
            "拍照识物" -> R.drawable.ic_feat_pzsw
            "擦除手写" -> R.drawable.ic_feat_ccsx
            "植物识别" -> R.drawable.ic_feat_zwsb
            "拍照翻译" -> R.drawable.ic_feat_pzfy

            "音频剪辑" -> R.drawable.ic_feat_ypjj
            "伴奏提取" -> R.drawable.ic_feat_bztq
            "文字识别" -> R.drawable.ic_feat_wzsb
            "作业批改" -> R.drawable.ic_feat_zypg
            "音频压缩" -> R.drawable.ic_feat_ypys
            "格式转换" -> R.drawable.ic_feat_gszh
            "文字转语音" -> R.drawable.ic_feat_wzzyy_big
            "同声传译" -> R.drawable.ic_feat_tscy
            "音频倒放" -> R.drawable.ic_feat_ypdf
            "变声器" -> R.drawable.ic_feat_bsq
            "噪音计算" -> R.drawable.ic_feat_zyjs
            "变速变调" -> R.drawable.ic_feat_bsbd
            "人声提取" -> R.drawable.ic_feat_rstq
            "人声分离" -> R.drawable.ic_feat_rsfl

            "淡入淡出" -> R.drawable.ic_feat_drdc
            "震动除尘" -> R.drawable.ic_feat_zdcc
            "面积测量" -> R.drawable.ic_feat_mjcl
            "图片转语音" -> R.drawable.ic_feat_tpzyy
            "录音翻译" -> R.drawable.ic_feat_lyfy
            "长度测量" -> R.drawable.ic_feat_cdcl
            "亲戚关系计算" -> R.drawable.ic_feat_qqgx
            "PDF转Word" -> R.drawable.ic_feat_pdf_word
            "PDF转Excel" -> R.drawable.ic_feat_pdf_excel
            "PDF转PPT" -> R.drawable.ic_feat_pdf_ppt
            "Excel转PDF" -> R.drawable.ic_feat_excel_pdf
            "Word转PDF" -> R.drawable.ic_feat_word_pdf

            else -> 0
        }
    }

    private fun getFeatureBgRes(name: String): Int {
        return when (name) {
            "录音转文字" -> R.drawable.ic_feature_big_bg_1
            "文字转语音" -> R.drawable.ic_feature_big_bg_2
            else -> 0
        }
    }

    // 工具图标映射
    private fun applyToolIcons(entity: ToolInfoEntity) {
        // Each tool feature first gets the home mapping, then two titles get their resId
        // overridden with the non-big drawables. The order matters: if the override ran first,
        // applyFeatureIcon would overwrite it. Example: a tool titled 录音转文字 first gets
        // ic_feat_lyzwz_big and then ic_feat_lyzwz.
        entity.features?.forEach { f ->
            f?.let { applyFeatureIcon(it) }
            // f may be null. The safe calls make the override do nothing for null entries.
            val name = f?.title
            if (name == "录音转文字") {
                f?.resId = R.drawable.ic_feat_lyzwz
            } else if ("文字转语音" == name) {
                f?.resId = R.drawable.ic_feat_wzzyy
            }
        }
    }

    /**
     * Reads the asset text through FileUtils using the app context, then parses it into tClass
     * with JsonUtils2. Both callers treat a null result as no data.
     */
    private fun <T> readAssetJson(assetsPath: String?, tClass: Class<T>?): T? {
        return JsonUtils2.fromJson<T>(
            FileUtils.readAssetFile(
                AppRuntime.context, assetsPath
            ), tClass
        )
    }

    companion object {
        /**
         * The object is created on first access. SYNCHRONIZED mode makes threads that race on that
         * first access all get the same object.
         */
        @JvmStatic
        val instance: DefaultData by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DefaultData()
        }

        /**
         * 百度搜索
         */
        const val BAIDU_SEARCH_URL: String = "https://www.baidu.com/s?wd=%s"
    }
}
