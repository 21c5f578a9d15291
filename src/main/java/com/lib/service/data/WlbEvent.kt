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
     * Secondary constructor reading a Builder snapshot. extend is copied with toMap(), so later
     * putExtend calls on the same builder never change an event already built; an unset extend
     * stays null, not empty.
     */
    constructor(builder: Builder) : this(
        actionId = builder.getActionId2(),
        type = builder.getType2(),
        pageName = builder.getPageName2(),
        position = builder.getPosition2(),
        picId = builder.getPicId2(),
        status = builder.getStatus2(),
        adSource = builder.getAdSource2(),
        taskId = builder.getTaskId2(),
        left = builder.getLeft2(),
        top = builder.getTop2(),
        requestType = builder.getRequestType2(),
        presentLink = builder.getPresentLink2(),
        lastLink = builder.getLastLink2(),
        htmlVersion = builder.getHtmlVersion2(),
        column1 = builder.getColumn12(),
        column2 = builder.getColumn22(),
        column3 = builder.getColumn32(),
        column4 = builder.getColumn42(),
        column5 = builder.getColumn52(),
        extend = builder.getExtend2()?.toMap(),
        sendNow = builder.getSendNow2()
    )

    /**
     * Every field except actionId starts as null and sendNow starts false, matching the data class
     * defaults, so an untouched field builds the same as omitting it.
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
        private var sendNow: Boolean = false
        // Kept mutable and private; only getExtend2 exposes it, typed as read-only Map.
        private var extend: MutableMap<String, String>? = null


        fun getAdSource2(): String? = adSource

        fun getSendNow2(): Boolean = sendNow

        fun getLeft2(): String? = left

        fun getTop2(): String? = top

        fun getColumn12(): String? = column1

        fun getColumn22(): String? = column2

        fun getColumn32(): String? = column3

        fun getColumn42(): String? = column4

        fun getColumn52(): String? = column5

        fun getRequestType2(): String? = requestType

        fun getPresentLink2(): String? = presentLink

        fun getLastLink2(): String? = lastLink

        fun getHtmlVersion2(): String? = htmlVersion

        fun getActionId2(): String = actionId

        fun getType2(): String? = type

        fun getPageName2(): String? = pageName

        fun getPosition2(): String? = position

        fun getPicId2(): String? = picId

        fun getStatus2(): String? = status

        fun getTaskId2(): String? = taskId

        fun getExtend2(): Map<String, String>? = extend


        // Unlike the with methods this returns nothing, so it cannot be chained. actionId is the
        // only non-null field and has no default.
        fun setActionId2(actionId: String) {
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

        // left and top are always set together; passing null for one clears it even if it was set
        // before.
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
            this.sendNow = true
            return this
        }

        // Creates the map lazily on first put, so extend stays null until some key is added. A
        // repeated key overwrites its earlier value.
        fun putExtend(extendKey: String, extendValue: String): Builder {
            if (extend == null) extend = HashMap()
            extend!![extendKey] = extendValue
            return this
        }

        // A null argument is ignored and leaves extend as it was, possibly null. Entries merge
        // into the existing map, and incoming keys replace matching ones already present.
        fun putAllExtend(extend: Map<String, String>?): Builder {
            if (extend != null) {
                if (this.extend == null) this.extend = HashMap()
                this.extend!!.putAll(extend)
            }
            return this
        }

        // Each call returns a new event with its own copy of extend, so one builder can produce
        // several events, each reflecting the builder state at that moment.
        fun build(): WlbEvent {
            return WlbEvent(this)
        }
    }
}
