/*
 * Converts lengths in point coordinates into real lengths, using one segment whose real length is
 * known as the scale. scale applies that ratio to a second segment. polygonArea applies its square
 * to a shoelace area. distance serves both.
 */
package com.smart.area

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * 根据已知线段的实际长度，按比例计算另一条线段的实际长度
 * @param arr1 已知线段两个端点的坐标(x1, y1, x2, y2)
 * @param len 已知线段的实际长度
 * @param arr2 待计算线段两个端点的坐标(x1, y1, x2, y2)
 */
fun scale(arr1: FloatArray, len: Float, arr2: FloatArray) : Float {
    // 第一条边长
    val knownSegmentLength = distance(
        arr1[0], arr1[1], arr1[2], arr1[3]
    )
    // Avoids dividing by zero when the reference endpoints coincide.
    if (knownSegmentLength == 0f) {
        return 0F
    }
    // 第二条边长
    val targetSegmentLength = distance(
        arr2[0], arr2[1], arr2[2], arr2[3]
    )
    // Example: (0,0,3,4) has length 5 and len is 10, so the ratio is 2. A target of length 6 gives
    // 12.
    return (len / knownSegmentLength) * targetSegmentLength
}

/**
 * 计算面积
 * @param points 坐标点
 * @param firstLen 第一条边实际长度
 */
fun polygonArea(points: List<PointF>, firstLen: Float) : Float {
    // 计算多边形面积
    if (points.size < 3) {
        return 0f
    }
    var area = 0f
    // The edge from points[0] to points[1] is the scale reference for the whole polygon.
    val firstRect = distance(
        points[0].x,
        points[0].y,
        points[1].x,
        points[1].y,
    )
    if (firstRect == 0F) {
        return 0F
    }
    val calcRatio = firstLen / firstRect
    // Shoelace sum. The last point pairs with points[0] to close the polygon.
    for (i in points.indices) {
        val cp1: PointF
        val cp2: PointF
        if (i == points.size - 1) {
            cp1 = points[i]
            cp2 = points[0]
        } else {
            cp1 = points[i]
            cp2 = points[i + 1]
        }
        // The ratio is squared because area grows with the square of length. Example: the unit
        // square (0,0),(1,0),(1,1),(0,1) with firstLen 2 sums to 2·4 = 8, halved to 4.
        area += (cp1.x * cp2.y - cp2.x * cp1.y) * calcRatio * calcRatio
    }
    // abs makes clockwise and counter-clockwise point orders give the same positive result.
    return  abs(area / 2)
}

// 两个坐标点的距离
fun distance(px1: Float, py1: Float, px2: Float, py2: Float): Float {
    // 两点之间的横纵坐标差
    val distanceX = px2 - px1
    val distanceY = py2 - py1
    return sqrt((distanceX * distanceX + distanceY * distanceY).toDouble()).toFloat()
}
