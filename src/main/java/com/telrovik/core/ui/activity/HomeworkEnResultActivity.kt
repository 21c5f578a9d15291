/*
 * Shows an English composition grading result (total and per-category scores, the essay, a comment
 * and per-sentence suggestions) and lets the user save and share it. The result object does not
 * travel in the Intent: start writes it as JSON to MmkvStore, and bindResult reads it back, so the
 * cache must be written before the activity is created. Sharing first renders the result container
 * into a bitmap and saves it, then saves the cached JSON as text. It then stores both paths on the
 * record and opens the share dialog. Once the record has a resPath, sharing goes straight to the
 * dialog.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.util.JsonUtils2
import com.lib.base.util.MmkvStore
import com.lib.base.util.ktx.lazyActivityView
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.updateDataPath
import com.telrovik.core.dao.updateResPath
import com.telrovik.core.func.SharablePage
import com.telrovik.core.storage.MStorage
import com.telrovik.core.ui.dialog.ShareDialog
import com.telrovik.os.AppRuntime
import com.smart.scan.lib.data.homework.en.CompositionContext
import com.smart.scan.lib.data.homework.en.SentenceCom

class HomeworkEnResultActivity : ImmersiveActivity(), SharablePage {

    companion object {

        /**
         * Passing null clears the cached entry, so a later getResultCache returns null instead of
         * an older result.
         */
        fun saveResultCache(context: CompositionContext?) {
            if (context != null) {
                MmkvStore.putStringIn(
                    "main", "key_homework_en_result_cache",
                    JsonUtils2.toJson(context)
                )
            } else {
                MmkvStore.removeIn("main", "key_homework_en_result_cache")
            }
        }

        fun getResultCache(): CompositionContext? {
            val resultJson = MmkvStore.getStringIn("main", "key_homework_en_result_cache", "")
            // The default "" means a missing key and an empty stored string both yield null rather
            // than a parse attempt.
            return if (TextUtils.isEmpty(resultJson)) {
                null
            } else JsonUtils2.fromJson(
                resultJson,
                CompositionContext::class.java
            )
        }

        @JvmStatic
        fun start(
            resultBean: RecordEntity,
            context: CompositionContext?,
            map: Map<String, String>?
        ) {
            // This runs before the Intent is built, so the new activity's bindResult already finds
            // this result (or no result, when context is null).
            saveResultCache(context)
            val intent = Intent(AppRuntime.context, HomeworkEnResultActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("resultId", resultBean.id)
            map?.forEach {
                intent.putExtra(it.key, it.value)
            }
            AppRuntime.context.startActivity(intent)
        }

    }

    private var entity: RecordEntity? = null

    private var tabType: String? = null
    //=============文本显示==============
    //总分
    private val tvScoreTotal: TextView by lazyActivityView(R.id.tv_total_score)
    //内容
    private val tvScoreContent: TextView by lazyActivityView(R.id.tv_content_score)
    //句子
    private val tvScoreJz: TextView by lazyActivityView(R.id.tv_jz_score)
    //词汇
    private val tvScoreWord: TextView by lazyActivityView(R.id.tv_word_score)
    //结构
    private val tvScoreJg: TextView by lazyActivityView(R.id.tv_jg_score)
    //文章
    private val tvText: TextView by lazyActivityView(R.id.tv_text)
    //评价
    private val tvComment: TextView by lazyActivityView(R.id.tv_comment)
    //建议
    private val tvRecommend: TextView by lazyActivityView(R.id.tv_recommend)
    //分享保存
    private val tvSave: TextView by lazyActivityView(R.id.tv_save)
    //分享，保存，区域是一张图片
    private val llResultContainer: LinearLayout by lazyActivityView(R.id.ll_result_container)

    /**
     * Returns null for a null or empty list. Otherwise it builds one text block per sentence that
     * has a non-null sentence: "原文n:", the sentence, then "建议m:" plus message for each non-null
     * suggestion. For example, sentence 1 with two suggestions gives
     * "\n\n原文1:\n<s>\n建议1:\n<m1>\n建议2:\n<m2>\n". With withRich, each sentence's suggestion lines
     * are also collected separately and later coloured blue inside the full text.
     */
    private fun buildCommentText(
        withRich: Boolean,
        sentenceComments: List<SentenceCom?>?
    ): CharSequence? {
        if (sentenceComments.isNullOrEmpty()) {
            return null
        }
        var strOri = StringBuilder("")
        var strSug = StringBuilder("")
        val listSub = ArrayList<String>()
        val count = sentenceComments.size
        // Numbers come from the list position, so a skipped null item leaves a gap (原文1 then 原文3).
        for (i in 0 until count) {
            val item = sentenceComments[i]
            if (item?.sentence != null) {
                strOri.append("\n")
                strOri.append("\n")
                strOri.append("原文" + (i + 1) + ":")
                strOri.append("\n")
                strOri.append(item.sentence?.sentence)
                strOri.append("\n")
                val suggestions = item.suggestions
                if (suggestions != null) {
                    val size = suggestions.size
                    if (size > 0) {
                        // Reset per sentence so that each entry added to listSub holds only that
                        // sentence's suggestions.
                        if (withRich) {
                            strSug = StringBuilder("")
                        }

                        for (j in 0 until size) {
                            val sug = suggestions[j]
                            if (sug != null) {
                                strOri.append("建议" + (j + 1) + ":")
                                strOri.append("\n")
                                strOri.append(sug.message)
                                strOri.append("\n")
                                if (withRich) {
                                    strSug.append("建议" + (j + 1) + ":")
                                    strSug.append("\n")
                                    strSug.append(sug.message)
                                    strSug.append("\n")
                                }
                            }
                        }
                        // A sentence whose suggestions are all null still adds an empty string
                        // here, since the list size was above zero.
                        if (withRich) {
                            listSub.add(strSug.toString())
                        }
                    }
                }
            }
        }
        val str = strOri.toString()
        val ssb = SpannableStringBuilder(str)
        if (withRich && str != "") {
            for (item in listSub) {
                // Only the first occurrence of each block is coloured; an empty block matches at
                // index 0 and produces a zero-length span.
                val index = str.indexOf(item)
                if (index >= 0) {
                    var endIndex: Int = index + item.length
                    if (endIndex > str.length) {
                        endIndex = str.length
                    }
                    ssb.setSpan(
                        ForegroundColorSpan(Color.parseColor("#314ABF")),
                        index,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

        }
        return ssb
    }

    /**
     * Draws the result container, at its current size, onto a white ARGB_8888 bitmap.
     */
    private fun captureResultBitmap(): Bitmap {
        val view: View = llResultContainer
        val width = view.width
        // Width divided by itself, so the scale is 1 for any non-zero width and the bitmap keeps
        // the view's own pixel size.
        val scale = width.toFloat() / view.width
        val bitmap = Bitmap.createBitmap(width, view.height, Bitmap.Config.ARGB_8888)
        // Fills the bitmap with white first, so any transparent parts of the view come out white
        // instead of clear.
        bitmap.eraseColor(Color.WHITE)

        val canvas = Canvas(bitmap)
        val saveCount = canvas.save()
        val scrollX = view.scrollX.toFloat()
        val scrollY = view.scrollY.toFloat()
        // Shifting by the scroll offset draws the currently scrolled content at the bitmap's
        // origin.
        canvas.translate(-scrollX, -scrollY)
        canvas.scale(scale, scale, scrollX, scrollY)
        view.draw(canvas)
        canvas.restoreToCount(saveCount)
        // Detaches the canvas from the bitmap before the bitmap is handed to the caller.
        canvas.setBitmap(null)
        return bitmap
    }

    /**
     * First step of the save chain: a bitmap save failure shows a toast and stops; a success
     * passes the image path on to saveResultAndShare.
     */
    private fun saveResultAsImage() {
        val bitmap = captureResultBitmap()
        MStorage.saveBitmap(
            bitmap,
            entity?.funcName,
            object : MStorage.IStorageCallback<String> {
                override fun onSuccess(path: String) {
                    saveResultAndShare(path)
                }

                override fun onFailed() {
                    ToastCompat.showShortToast(R.string.save_failed)
                }
            })
    }

    /**
     * Second step: saves the cached result as JSON text. Only when that also succeeds are the
     * image path and text path written to the record and the dialog shown. If the text save fails,
     * neither path is recorded.
     */
    private fun saveResultAndShare(resultPath: String?) {
        val text: String = JsonUtils2.toJson(getResultCache())
        MStorage.saveText(text, entity?.funcName, callback = object : MStorage.IStorageCallback<String> {
            override fun onSuccess(path: String) {
                updateResPath(entity, resultPath)
                updateDataPath(entity, path)
                ShareDialog.show(this@HomeworkEnResultActivity, entity)
            }

            override fun onFailed() {
                ToastCompat.showShortToast(R.string.save_failed)
            }
        })
    }

    private fun bindResult() {
        // Without a cached result the method returns early, and every view keeps its layout
        // content.
        val resultCache = getResultCache() ?: return
        tvText.text = resultCache.content ?: ""
        tvComment.text = resultCache.correctData?.comment ?: ""
        tvScoreTotal.text = "${resultCache.correctData?.score}"
        tvScoreContent.text = "${resultCache.correctData?.scoreCat?.content?.score}"
        tvScoreWord.text = "${resultCache.correctData?.scoreCat?.words?.score}"
        tvScoreJg.text = "${resultCache.correctData?.scoreCat?.structure?.score}"
        tvScoreJz.text = "${resultCache.correctData?.scoreCat?.sentences?.score}"
        tvRecommend.text = buildCommentText(true, resultCache.correctData?.sentenceComments)
    }

    /**
     * An empty or null resPath means the result has not been saved yet, so the image and text are
     * saved before the dialog opens.
     */
    override fun doShare() {
        if (TextUtils.isEmpty(entity?.resPath)) {
            saveResultAsImage()
        } else {
            ShareDialog.show(this@HomeworkEnResultActivity, entity)
        }
    }

    override fun getStatisticsType(): String? {
        return entity?.statisticsType
    }

    override fun getTabType(): String? {
        return tabType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_en_result)
        entity = queryEntityById(intent.getLongExtra("resultId", -1))
        tabType = intent.getStringExtra("tabType")
        // The share button is wired before the result is bound, so a tap right after creation can
        // capture the container before its text is set.
        injectShareButton(tvSave)
        bindResult()
    }
}
