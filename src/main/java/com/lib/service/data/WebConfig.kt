/*
 * Holds the display and request options for a web page screen: status bar look, title bar and
 * title, long-press blocking, common parameters, background transparency, a custom header, and an
 * extras bag kept as a JSON string. An instance can come from the defaults followed by chained
 * setters, from a Gson JsonObject, from a String map, or from a Parcel. It is Parcelable so it can
 * be passed in Intents and Bundles, and the Parcel read order must match the write order field for
 * field. addExtra and getExtra parse the extras string on every call. The companion object holds
 * the defaults and readers that accept a null config.
 */
package com.lib.service.data

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.google.gson.JsonObject
import com.lib.base.annotation.NotProguard
import com.lib.base.util.AppConfig
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ktx.getBoolean
import com.lib.base.util.ktx.getString
import com.lib.base.util.ktx.toBooleanOrDefault

/**
 * DSC: Web 页面配置数据结构
 */

@NotProguard
class WebConfig(
    /**
     * 沉浸式状态栏
     */
    var immersiveStatusBar: Boolean = DEF_IMMERSIVE_STATUS_BAR,

    /**
     * 状态栏背景颜色
     */
    var statusBarColor: String? = DEF_STATUS_BAR_COLOR,

    /**
     * 状态栏字体颜色(深色) 针对状态栏内容区域.
     */
    var statusBarFontDark: Boolean = DEF_STATUS_BAR_FONT_DARK,

    /**
     * 显示标题栏.
     */
    var showTitleBar: Boolean = DEF_SHOW_TITLE_BAR,

    /**
     * 标题.
     */
    var title: String? = DEF_TITLE,

    /**
     * 自动获取标题.
     */
    var autoTitle: Boolean = DEF_AUTO_TITLE,

    /**
     * 禁用系统长按.
     */
    var forbidSysLongClick: Boolean = DEF_FORBID_SYS_LONG_CLICK,

    /**
     * 追加通用参数.
     */
    var appendCommonParams: Boolean = DEF_APPEND_COMMON_PARAMS,

    /**
     * 背景透明.
     */
    var bgTransparent: Boolean = DEF_BG_TRANSPARENT,

    /**
     * 自定义请求 Header.
     */
    var header: String? = null,

    /**
     * 附加数据. 键值对 JSON
     */
    var extras: String? = null
) : Parcelable {

    /**
     * The chained setters below each assign one field and return this same instance, so
     * create().title("x").showTitleBar(true) changes one object and does not copy it.
     */
    fun header(header: String?): WebConfig {
        this.header = header
        return this
    }

    fun title(title: String?): WebConfig {
        this.title = title
        return this
    }

    /**
     * Resolves the resource through the application context right away, so the stored title is the
     * text itself and not the id.
     */
    fun title(titleResId: Int): WebConfig {
        this.title = AppConfig.getApplication().getString(titleResId)
        return this
    }

    fun showTitleBar(showTitleBar: Boolean): WebConfig {
        this.showTitleBar = showTitleBar
        return this
    }

    fun statusBarColor(statusBarColor: String?): WebConfig {
        this.statusBarColor = statusBarColor
        return this
    }

    fun statusBarFontDark(dark: Boolean): WebConfig {
        this.statusBarFontDark = dark
        return this
    }

    fun immersiveStatusBar(immersiveStatusBar: Boolean): WebConfig {
        this.immersiveStatusBar = immersiveStatusBar
        return this
    }

    fun autoTitle(autoTitle: Boolean): WebConfig {
        this.autoTitle = autoTitle
        return this
    }

    fun forbidSysLongClick(forbidSysLongClick: Boolean): WebConfig {
        this.forbidSysLongClick = forbidSysLongClick
        return this
    }

    fun appendCommonParams(appendCommonParams: Boolean): WebConfig {
        this.appendCommonParams = appendCommonParams
        return this
    }

    fun bgTransparent(bgTransparent: Boolean): WebConfig {
        this.bgTransparent = bgTransparent
        return this
    }

    /**
     * Replaces extras with a raw string and does no JSON check. getExtra later catches parse
     * errors and returns an empty string.
     */
    fun extras(extras: String?): WebConfig? {
        this.extras = extras

        return this
    }


    /**
     * Reads, changes and writes back extras: it parses the current JSON if there is any, adds or
     * overwrites the key, then serializes again. For example, {"a":"1"} with addExtra("b","2")
     * becomes {"a":"1","b":"2"}, and a later addExtra("a","3") gives {"a":"3","b":"2"}.
     */
    fun addExtra(key: String?, value: String?): WebConfig {

        var jo: JsonObject? =
            if (!TextUtils.isEmpty(extras))
                JsonUtils2.fromJson(extras, JsonObject::class.java)
            else
                null

        // Empty extras, or a parse that yields null, start a fresh object so the pair is still
        // stored.
        if(jo == null) {
            jo = JsonObject()
        }

        // Gson stores a null value as JSON null, and getExtra then returns "" for that key.
        jo.addProperty(key, value)

        extras(jo)

        return this
    }


    /**
     * A null object is ignored and leaves the current extras untouched, unlike extras(String?),
     * which stores null.
     */
    fun extras(jo:JsonObject?):WebConfig {

        if(jo != null){
            this.extras = jo.toString()
        }

        return this
    }

    /**
     * Builds extras from alternating key and value arguments and replaces any existing extras.
     * Empty or odd-length input returns with no change: extras("a","1","b") keeps the old extras,
     * while extras("a","1","b","2") gives {"a":"1","b":"2"}. For a repeated key, the later value
     * wins.
     */
    fun extras(vararg keyValues:String):WebConfig {

        if(keyValues.isEmpty() || ((keyValues.size % 2) != 0)){
            return this
        }

        val jo = JsonObject()
        var index = 0

        // Steps by two. Because the size is even, the last pair starts at size-2, so index+1 stays
        // in range.
        while(index < keyValues.size - 1){
            val key = keyValues.get(index)
            val value = keyValues.get(index + 1)
            jo.addProperty(key, value)
            index += 2
        }

        return extras(jo)
    }

    /**
     * Returns an empty string, never null, in these cases: empty extras, an empty key, an absent
     * key, a JSON null value, or any exception while parsing or reading. A number value comes back
     * in its string form, for example {"n":5} gives "5".
     */
    fun getExtra(key: String?): String? {

        if (TextUtils.isEmpty(extras)) {
            return ""
        }

        if (TextUtils.isEmpty(key)) {
            return ""
        }

        return try {
            val data = JsonUtils2.fromJson(extras, JsonObject::class.java)
            // Extras is parsed again on every lookup, and nothing is cached.
            if (data?.has(key) == true && !data.get(key).isJsonNull()) {
                data.get(key).getAsString()
            } else ""

        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as one byte,
     * and any non-zero byte reads as true. A new field must be inserted at the same position in
     * both places.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Booleans are written as 1 or 0 bytes, and the string fields may be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (immersiveStatusBar) 1 else 0)
        parcel.writeString(statusBarColor)
        parcel.writeByte(if (statusBarFontDark) 1 else 0)
        parcel.writeByte(if (showTitleBar) 1 else 0)
        parcel.writeString(title)
        parcel.writeByte(if (autoTitle) 1 else 0)
        parcel.writeByte(if (forbidSysLongClick) 1 else 0)
        parcel.writeByte(if (appendCommonParams) 1 else 0)
        parcel.writeByte(if (bgTransparent) 1 else 0)
        parcel.writeString(header)
        parcel.writeString(extras)
    }

    /**
     * 0 means the parcel contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Starts from all defaults through this(), and a null object leaves them in place. Each key is
     * read with the matching default as its fallback, while header and extras fall back to null.
     */
    constructor(jo: JsonObject?) : this() {
        if (jo == null) {
            return
        }

        immersiveStatusBar =
            jo.getBoolean("immersiveStatusBar", DEF_IMMERSIVE_STATUS_BAR)
        statusBarColor =
            jo.getString("statusBarColor", DEF_STATUS_BAR_COLOR)
        statusBarFontDark =
            jo.getBoolean("statusBarFontDark", DEF_STATUS_BAR_FONT_DARK)
        showTitleBar = jo.getBoolean("showTitleBar", DEF_SHOW_TITLE_BAR)
        title = jo.getString("title", DEF_TITLE)
        autoTitle = jo.getBoolean("autoTitle", DEF_AUTO_TITLE)
        forbidSysLongClick = jo.getBoolean("forbidSysLongClick", DEF_FORBID_SYS_LONG_CLICK)
        appendCommonParams =
            jo.getBoolean("appendCommonParams", DEF_APPEND_COMMON_PARAMS)
        bgTransparent = jo.getBoolean("bgTransparent", DEF_BG_TRANSPARENT)
        header = jo.getString("header", null)

        extras = jo.getString("extras", null)
    }

    /**
     * Only keys present in the map overwrite fields, and absent keys keep the constructor
     * defaults. Boolean entries are converted from strings with the field's default as the
     * fallback. String entries are copied as they are.
     */
    constructor(map: Map<String, String>?) : this() {
        if (map == null) {
            return
        }

        if (map.containsKey("immersiveStatusBar")) {

            immersiveStatusBar =
                map["immersiveStatusBar"]
                    .toBooleanOrDefault(DEF_IMMERSIVE_STATUS_BAR)
        }

        if (map.containsKey("statusBarColor")) {
            statusBarColor = map["statusBarColor"] as String?
        }

        if (map.containsKey("statusBarFontDark")) {
            statusBarFontDark =
                map["statusBarFontDark"]
                    .toBooleanOrDefault(DEF_STATUS_BAR_FONT_DARK)
        }

        if (map.containsKey("showTitleBar")) {
            showTitleBar =
                map["showTitleBar"].toBooleanOrDefault(DEF_SHOW_TITLE_BAR)
        }

        if (map.containsKey("title")) {
            title = map["title"] as String?
        }

        if (map.containsKey("autoTitle")) {
            autoTitle =
                map["autoTitle"].toBooleanOrDefault(DEF_AUTO_TITLE)
        }

        if (map.containsKey("forbidSysLongClick")) {
            forbidSysLongClick =
                map["forbidSysLongClick"]
                    .toBooleanOrDefault(DEF_FORBID_SYS_LONG_CLICK)
        }

        if (map.containsKey("appendCommonParams")) {
            appendCommonParams =
                map["appendCommonParams"]
                    .toBooleanOrDefault(DEF_APPEND_COMMON_PARAMS)
        }

        if (map.containsKey("bgTransparent")) {
            bgTransparent =
                map["bgTransparent"].toBooleanOrDefault(DEF_BG_TRANSPARENT)
        }

        if (map.containsKey("header")) {
            header = map["header"] as String?
        }

        if (map.containsKey("extras")) {
            extras = map["extras"] as String?
        }
    }

    override fun toString(): String {
        return "WebConfigData(immersiveStatusBar=$immersiveStatusBar, statusBarColor=$statusBarColor, statusBarFontDark=$statusBarFontDark, showTitleBar=$showTitleBar, title=$title, autoTitle=$autoTitle, forbidSysLongClick=$forbidSysLongClick, appendCommonParams=$appendCommonParams, bgTransparent=$bgTransparent, header=$header)"
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<WebConfig> {
            override fun createFromParcel(parcel: Parcel): WebConfig {
                return WebConfig(parcel)
            }

            override fun newArray(size: Int): Array<WebConfig?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * These are the defaults for the primary, JsonObject and map constructors. A fresh
         * instance is immersive, has a white "#ffffff" status bar, light status bar text, no title
         * bar, an empty title and no auto title. It also blocks the system long press, appends
         * common params and has a transparent background.
         */
        private const val DEF_IMMERSIVE_STATUS_BAR: Boolean = true

        private const val DEF_STATUS_BAR_COLOR: String = "#ffffff"

        private const val DEF_STATUS_BAR_FONT_DARK: Boolean = false

        private const val DEF_SHOW_TITLE_BAR: Boolean = false

        private const val DEF_TITLE: String = ""

        private const val DEF_AUTO_TITLE: Boolean = false

        private const val DEF_FORBID_SYS_LONG_CLICK: Boolean = true

        private const val DEF_APPEND_COMMON_PARAMS: Boolean = true

        private const val DEF_BG_TRANSPARENT: Boolean = true

        /**
         * Same as WebConfig() with all defaults, and a starting point for chained setters.
         */
        @JvmStatic
        fun create(): WebConfig {
            return WebConfig()
        }

        /**
         * These readers accept a missing config and then return the same value as the matching
         * default: true for transparency and immersion, and false for dark status bar text.
         */
        @JvmStatic
        fun isBgTransparent(data: WebConfig?): Boolean {
            return if (data != null) data.bgTransparent else true
        }

        @JvmStatic
        fun isImmersiveStatusBar(data: WebConfig?): Boolean {
            return if (data != null) data.immersiveStatusBar else true
        }

        @JvmStatic
        fun isStatusBarFontDark(data: WebConfig?): Boolean {
            return if (data != null) data.statusBarFontDark else false
        }
    }
}
