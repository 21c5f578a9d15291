/*
 * Describes one text line with its text, score, type, an optional position array and three integer
 * attributes, and turns the position into a RectF. equals and hashCode are overridden so that two
 * lines whose position arrays hold the same values compare equal and give the same hash.
 */
package com.telrovik.core.bean

import android.graphics.RectF
import com.lib.base.annotation.NotProguard

@NotProguard
data class Line(var text: String?, var score: Float = 0f, var type: String = "",
                var position: FloatArray?, var direction: Int, var angle: Int, var handwritten: Int) {
    /**
     * Returns null unless position has exactly eight values, and then uses indices 0, 1, 2 and 5.
     * For example, [10,20,110,20,110,60,10,60] gives RectF(10,20,110,60).
     */
    fun optPosition(): RectF? {
        return if (position == null || position?.size != 8) {
            null
        } else {
            position?.let {
                RectF(it[0], it[1], it[2], it[5])
            }
        }

    }

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Line

        if (text != other.text) return false
        if (score != other.score) return false
        if (type != other.type) return false
        val position = this.position
        if (position != null) {
            val otherPosition = other.position ?: return false
            if (!position.contentEquals(otherPosition)) return false
        } else if (other.position != null) return false
        if (direction != other.direction) return false
        if (angle != other.angle) return false
        if (handwritten != other.handwritten) return false

        return true
    }

    /**
     * Uses the same fields as equals and hashes position by its contents, so any field added to
     * one method must be added to the other.
     */
    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + score.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (position?.contentHashCode() ?: 0)
        result = 31 * result + direction
        result = 31 * result + angle
        result = 31 * result + handwritten
        return result
    }
}
