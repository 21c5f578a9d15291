/*
 * Keeps an EditText in step with timed sentences, so the sentence at a playback position or at the
 * cursor shows in a highlight color over dimmed text. Setting sentences flattens them into chars,
 * one entry per character carrying its sentence index and begin time, and then sets that text.
 * HighlightWatcher keeps chars aligned with later edits. Range lookups find the block of chars
 * that share one start time, and applyHighlight dims all the text before coloring that block.
 * Setting playPosition, moving a collapsed cursor and each text change all lead to a highlight,
 * and each does nothing while highlightEnable is false.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.EditText
import androidx.annotation.AttrRes
import com.lib.base.util.ktx.removeRange
import com.telrovik.core.bean.SentenceData

/**
 * 自带高亮的EditText，实现了按字跳跃高亮
 * 需要按照[SentenceData]中返回的开始时间数组来进行高亮展示
 */
class HighlightEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    /**
     * Indices into this list are used directly as span offsets, so it must keep the same length
     * and order as the visible text.
     */
    private val chars: ArrayList<HiChar> = arrayListOf() // 文字内容列表，用来记录输入法的状态，抓变化
    private var lastSelectionIndex = -1 // 保存上一次的光标选中索引，选中索引不变时不重新高亮
    var sentences: List<SentenceData>? = null
        set(value) {
            field = value
            // Each assignment replaces the list rather than appending to it; a null list or one
            // where every text is empty leaves chars empty, and setText below is then skipped.
            chars.clear()
            value?.forEachIndexed { index, sentenceData ->
                val sentenceText = sentenceData.text
                if (!sentenceText.isNullOrEmpty()) {
                    sentenceText.toCharArray().forEach {
                        chars.add(HiChar(it, index, sentenceData.beginTime))
                    }
                }
            }

            val charArray = chars.toCharArray()
            if (charArray != null && charArray.isNotEmpty()) {
                // setText fires HighlightWatcher.onTextChanged, which returns early when the new
                // text equals the chars content, so the list just built is left as it is.
                setText(charArray, 0, charArray.size)
            }
        }
        get() {
            if (chars.isEmpty()) return null
            val list = arrayListOf<SentenceData>()
            var sentenceData: SentenceData? = null
            // Consecutive chars with equal startTime are regrouped into new SentenceData objects;
            // for example, a and b at 0 followed by c at 500 give ("ab", 0) and ("c", 500). The
            // sentence index is not consulted, so adjacent sentences that share a begin time come
            // back merged.
            chars.forEachIndexed { index, hiChar ->
                if (sentenceData == null || hiChar.startTime != sentenceData!!.beginTime) {
                    if (sentenceData != null) {
                        list.add(sentenceData!!)
                    }
                    sentenceData = SentenceData("", hiChar.startTime)
                }
                sentenceData!!.text += hiChar.char
                // The loop only flushes a group when the time changes, so the last group is added
                // here, on the final index.
                if (index == chars.size - 1) {
                    list.add(sentenceData!!)
                }
            }
            return list
        }

    var playPosition: Long = -1
        set(value) {
            field = value
            updateHighlight(text, value)
        }

    private var dimColor = Color.parseColor("#868686")
    private var highlightColor = Color.BLACK

    /**
     * 是否允许高亮展示
     */
    var highlightEnable = false

    init {
        addTextChangedListener(HighlightWatcher(this))
    }

    /**
     * 根据播放位置寻找所在句子的索引范围
     */
    private fun findRangeAt(begin: Long): Pair<Int, Int> {
        if (chars.isEmpty()) {
            return Pair(-1, -1)
        }
        var target = -1L
        // Scans backward for the last char whose startTime is at most begin. With starts
        // 0,0,1200,1200 and begin 1500 the target is 1200; a begin below every start leaves -1,
        // which becomes (-1,-1).
        for (i in chars.size - 1 downTo 0) {
            if (begin >= chars[i].startTime) {
                target = chars[i].startTime
                break
            }
        }
        return findRangeByBeginTime(target)
    }

    /**
     * 使全部文字显示为暗淡色
     */
    private fun applyDimColor(editable: Editable?) {
        if (editable == null || editable.isEmpty()) return
        if (!highlightEnable) return
        editable.setSpan(ForegroundColorSpan(dimColor), 0, editable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * 根据开始时间寻找索引范围
     */
    private fun findRangeByBeginTime(begin: Long): Pair<Int, Int> {
        if (begin < 0) {
            return Pair(-1, -1)
        }
        val ranges = chars
        if (ranges.isEmpty()) {
            return Pair(-1, -1)
        }
        // Takes the first index with this time, then the last one found from the end, and returns
        // a half-open range. Starts 0,0,1200,1200,3000 with begin 1200 give (2,4); a time that is
        // not present gives (-1,-1) through the check below.
        var beginPosition = -1
        for (i in ranges.indices) {
            if (begin == ranges[i].startTime) {
                beginPosition = i
                break
            }
        }
        if (beginPosition < 0 || beginPosition >= ranges.size || beginPosition > ranges.size - 1) {
            return Pair(beginPosition, beginPosition)
        }
        for (i in ranges.size - 1 downTo  beginPosition) {
            if (begin == ranges[i].startTime) {
                return Pair(beginPosition, i + 1)
            }
        }
        return Pair(beginPosition, beginPosition)
    }

    /**
     * 添加高亮
     */
    private fun applyHighlight(beginPosition: Int, endPosition: Int, editable: Editable?) {
        if (!highlightEnable) return
        editable ?: return
        // Dimming runs before the range check, so an empty or out-of-range pair still leaves all
        // the text dim with nothing highlighted.
        applyDimColor(editable)
        if (beginPosition < 0 || endPosition < 0 || beginPosition >= endPosition || beginPosition >= editable.length || endPosition > editable.length) {
            return
        }
        editable.setSpan(ForegroundColorSpan(highlightColor), beginPosition, endPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * 高亮
     */
    private fun updateHighlight(editable: Editable?, begin: Long) {
        // While the view has focus, playback positions do not change the colors.
        if (hasFocus()) return // 有焦点时不显示高亮
        if (!highlightEnable) return
        editable?.let {
            if (editable.isEmpty()) return
            val beginRange = findRangeAt(begin)
            applyHighlight(beginRange.first, beginRange.second, editable)
        }
    }

    /**
     * 馈送主动索引来高亮
     */
    fun highlightAt(position: Int) {
        // A position equal to the text length is rejected, so a cursor at the very end triggers no
        // highlight.
        if (position < 0 || text == null || position >= text.length) {
            return
        }
        if (!highlightEnable) return
        // Uses the char just before the cursor, or the first char at 0, so a cursor placed right
        // after a sentence highlights that sentence.
        var hiChars = chars.getOrNull(if (position == 0) 0 else position - 1) ?: run {
            applyDimColor(text)
            return
        }
        var numRange = findRangeByBeginTime(hiChars.startTime)
        applyHighlight(numRange.first, numRange.second, text)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Only a collapsed cursor that moved to a new index triggers a highlight.
        if (selStart != selEnd) {
            return
        }
        if (selStart == lastSelectionIndex) {
            return
        }
        lastSelectionIndex = selStart
        highlightAt(selStart)
    }

    private class HighlightWatcher(
        private val editText: HighlightEditText
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s?.toString() == editText.chars.toStringOfChars()) {
                return
            }
            // Read before the removal, so inserted chars take the sentence and time of the char
            // before the edit point. If chars is empty both become -1, and such chars never match
            // a range, because negative times give (-1,-1).
            val prevItem = if (start == 0) editText.chars.getOrNull(0) else editText.chars.getOrNull(start - 1)
            if (before > 0) {
                // Drops the replaced chars [start, start+before); replacing 2 chars at 5 with 3
                // removes indices 5 and 6, then inserts 3 new entries from index 5.
                editText.chars.removeRange(start, before + start)
            }
            if (count > 0 && s != null) {
                val addedString = s.subSequence(start, count + start).toString()
                addedString.toCharArray().forEachIndexed { index, c ->
                    editText.chars.add(start + index, HiChar(c, prevItem?.sentence ?: -1, prevItem?.startTime ?: -1))
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Uses the stored cursor index; while it is still -1, highlightAt returns at once.
            editText.highlightAt(editText.lastSelectionIndex)
        }

    }

}
