package com.lib.record.ui.utils

/**
 * 内容随着 视图大小变化而改变的方式
 * - TOP 顶部不动
 * - CENTER 中心轴不动
 * - BOTTOM 底部不动
 */
enum class WaveGravity {
    /**
     * The order matters, because the dw_wave_gravity attribute is parsed as an index into
     * values().
     */
    TOP, CENTER, BOTTOM;
}
