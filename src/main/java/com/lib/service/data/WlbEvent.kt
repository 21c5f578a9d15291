/*
 * Carries a single statistics event: a data class of nullable string fields, an optional key-value
 * map and a send-immediately flag, plus a nested fluent Builder. Callers create a Builder with the
 * required action ID, chain with-methods and putExtend calls, then call build. build hands the
 * builder to the secondary constructor, which reads every value back through the builder's
 * getters. The extend map is copied at that point, so later puts on the same builder never reach
 * an event already built. Both the event's properties and the builder stay mutable after
 * construction.
 */
package com.lib.service.data

import com.lib.base.annotation.NotProguard

/**
 * 无线宝统计模型数据.
 *
 * @param actionId 事件 ID.
 * @param type 预留字段: 入口类型.
 * @param pageName 当前所在页面.
 * @param position 预留字段: 热区位置.
 * @param picId 预留字段:反馈图片编号.
 * @param status 广告方的订单状态.
 * @param adSource 广告源.
 * @param taskId 任务 ID.
 * @param left 左边坐标.
 * @param top 顶部坐标.
 * @param requestType 广告请求类型.
 * @param presentLink 打开的广告页面 URL 地址.
 * @param lastLink 广告页面前所打开的 URL 地址.
 * @param htmlVersion 规则 HTML 版本.
 * @param column1 扩展字段.
 * @param column2 扩展字段.
 * @param column3 扩展字段.
 * @param column4 扩展字段.
 * @param column5 扩展字段.
 * @param extend 扩展 KEY-VALUE 字段: 上下文数据.
 * @param sendNow 是否立即发送
 * */
@NotProguard
data class WlbEvent(
    var actionId: String,
    var type: String? = null,
    var pageName: String? = null,
    var position: String? = null,
    var picId: String? = null,
    var status: String? = null,
    var adSource: String? = null,
    var taskId: String? = null,
    var left: String? = null,
    var top: String? = null,
    var requestType: String? = null,
    var presentLink: String? = null,
    var lastLink: String? = null,
    var htmlVersion: String? = null,
    var column1: String? = null,
    var column2: String? = null,
    var column3: String? = null,
    var column4: String? = null,
    var column5: String? = null,
    var extend: Map<String, String>? = null,
    var sendNow: Boolean = false
) {

    /**
     * Copies each builder value one-to-one. Only extend is copied rather than shared, via toMap. A
     * builder that never received an extend entry gives null, while one holding an empty map gives
     * an empty map.
     */
    constructor(builder: Builder) : this(
        actionId = builder.getActionId(),
        type = builder.getType(),
        pageName = builder.getPageName(),
        position = builder.getPosition(),
        picId = builder.getPicId(),
        status = builder.getStatus(),
        adSource = builder.getAdSource(),
        taskId = builder.getTaskId(),
        left = builder.getLeft(),
        top = builder.getTop(),
        requestType = builder.getRequestType(),
        presentLink = builder.getPresentLink(),
        lastLink = builder.getLastLink(),
        htmlVersion = builder.getHtmlVersion(),
        column1 = builder.getColumn1(),
        column2 = builder.getColumn2(),
        column3 = builder.getColumn3(),
        column4 = builder.getColumn4(),
        column5 = builder.getColumn5(),
        extend = builder.getExtend()?.toMap(),
        sendNow = builder.getSendNow()
    )

    /**
     * Only actionId is required up front. Every other field starts as null, and sendNow starts as
     * false. The builder can be reused, because each build call takes a snapshot of its state at
     * that moment.
     */
    class Builder(private var actionId: String) {
        private var picId: String? = null
        private var type: String? = null
        private var pageName: String? = null
        private var position: String? = null
        private var taskId: String? = null
        private var adSource: String? = null
        private var left: String? = null
        private var top: String? = null
        private var status: String? = null
        private var requestType: String? = null
        private var presentLink: String? = null
        private var lastLink: String? = null
        private var htmlVersion: String? = null
        private var column1: String? = null
        private var column2: String? = null
        private var column3: String? = null
        private var column4: String? = null
        private var column5: String? = null
        // Only enableSendNow writes this field, and it can only set it to true. Once enabled on a
        // builder, every later build from that builder sends immediately.
        private var sendNow: Boolean = false
        // Kept mutable and private; only getExtend exposes it, typed as read-only Map.
        private var extend: MutableMap<String, String>? = null


        fun getAdSource(): String? = adSource

        fun getSendNow(): Boolean = sendNow

        fun getLeft(): String? = left

        fun getTop(): String? = top

        fun getColumn1(): String? = column1

        fun getColumn2(): String? = column2

        fun getColumn3(): String? = column3

        fun getColumn4(): String? = column4

        fun getColumn5(): String? = column5

        fun getRequestType(): String? = requestType

        fun getPresentLink(): String? = presentLink

        fun getLastLink(): String? = lastLink

        fun getHtmlVersion(): String? = htmlVersion

        fun getActionId(): String = actionId

        fun getType(): String? = type

        fun getPageName(): String? = pageName

        fun getPosition(): String? = position

        fun getPicId(): String? = picId

        fun getStatus(): String? = status

        fun getTaskId(): String? = taskId

        // Returns the builder's own map instance, not a copy, and null until a put creates it. The
        // constructor makes the copy that the event keeps.
        fun getExtend(): Map<String, String>? = extend


        // Returns Unit instead of the Builder, so unlike the with-methods it cannot be placed
        // inside a call chain.
        fun setActionId(actionId: String) {
            this.actionId = actionId
        }

        fun withType(type: String?): Builder {
            this.type = type
            return this
        }

        fun withPageName(pageName: String?): Builder {
            this.pageName = pageName
            return this
        }

        fun withPosition(position: String?): Builder {
            this.position = position
            return this
        }

        fun withPicId(picId: String?): Builder {
            this.picId = picId
            return this
        }

        fun withStatus(status: String?): Builder {
            this.status = status
            return this
        }

        fun withAdSource(adSource: String?): Builder {
            this.adSource = adSource
            return this
        }

        fun withTaskId(taskId: String?): Builder {
            this.taskId = taskId
            return this
        }

        // Both coordinates are overwritten together. Passing null for one of them clears any value
        // set earlier.
        fun withLeftAndTop(left: String?, top: String?): Builder {
            this.left = left
            this.top = top
            return this
        }

        fun withRequestType(requestType: String?): Builder {
            this.requestType = requestType
            return this
        }

        fun withPresentLink(presentLink: String?): Builder {
            this.presentLink = presentLink
            return this
        }

        fun withLastLink(lastLink: String?): Builder {
            this.lastLink = lastLink
            return this
        }

        fun withHtmlVersion(htmlVersion: String?): Builder {
            this.htmlVersion = htmlVersion
            return this
        }

        fun withColumn1(column1: String?): Builder {
            this.column1 = column1
            return this
        }

        fun withColumn2(column2: String?): Builder {
            this.column2 = column2
            return this
        }

        fun withColumn3(column3: String?): Builder {
            this.column3 = column3
            return this
        }

        fun withColumn4(column4: String?): Builder {
            this.column4 = column4
            return this
        }

        fun withColumn5(column5: String?): Builder {
            this.column5 = column5
            return this
        }

        /**
         * 立即发送.
         *
         * @return [Builder]
         * */
        fun enableSendNow(): Builder {
            // No builder method resets this to false, though the built event's sendNow property
            // can still be reassigned.
            this.sendNow = true
            return this
        }

        // Creates the HashMap on the first put, so a builder without puts keeps extend null. A
        // repeated key replaces the earlier value: putExtend("k", "a") followed by putExtend("k",
        // "b") leaves k mapped to b.
        fun putExtend(extendKey: String, extendValue: String): Builder {
            if (extend == null) extend = HashMap()
            extend!![extendKey] = extendValue
            return this
        }

        // A null argument changes nothing and leaves extend null. A non-null but empty map still
        // creates the internal HashMap, so build then yields an empty map instead of null.
        // Incoming entries overwrite existing keys with the same name.
        fun putAllExtend(extend: Map<String, String>?): Builder {
            if (extend != null) {
                if (this.extend == null) this.extend = HashMap()
                this.extend!!.putAll(extend)
            }
            return this
        }

        // Each call builds a new, separate event from the current builder state. The builder can
        // be changed and built again afterwards without affecting events already returned.
        fun build(): WlbEvent {
            return WlbEvent(this)
        }
    }
}
