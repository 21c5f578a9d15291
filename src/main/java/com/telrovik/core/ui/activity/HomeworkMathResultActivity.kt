/*
 * Shows the scored result of a homework math check. The static launch stores the recognized items
 * as JSON in the "main" MMKV store and starts the screen with the record id. onCreate then looks
 * up the record, loads its source image in the background and fills the counters from the cached
 * items. doShare either opens the share dialog at once or, when the record has no result path yet,
 * first saves a snapshot image and then the item JSON, records both paths, and then opens the
 * dialog. launch, bindResultViews and saveResult all use the same cache key, so it must be written
 * before the screen starts.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.util.BitmapUtils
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
import com.telrovik.core.ui.widget.MathResultView
import com.telrovik.os.AppRuntime
import com.smart.scan.lib.data.homework.math.Item

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic

class HomeworkMathResultActivity : ImmersiveActivity(), SharablePage {

    companion object {

        /**
         * Extras are copied before "resultId" is put, so an extra with that key is replaced by the
         * record id. The new-task flag lets startActivity work when the context is not an
         * Activity.
         */
        @JvmStatic
        fun launch(resultBean: RecordEntity, items: List<Item>?, extras: Map<String, String>?) {
            saveCache(items)
            val intent = Intent(AppRuntime.getContext(), HomeworkMathResultActivity::class.java)
            if (extras != null) {
                for (entry in extras.entries) {
                    intent.putExtra(entry.key, entry.value)
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("resultId", resultBean.id)
            AppRuntime.getContext().startActivity(intent)
        }

        // The recognized items are passed to the screen through the "main" store rather than the intent.
        fun saveCache(items: List<Item>?) {
            // Null or empty input deletes the key instead of writing an empty list. getResultCache
            // then returns null, and no items from an earlier launch remain.
            if (items == null || items.isEmpty()) {
                MmkvStore.removeIn("main", "key_homework_math_result_cache")
            } else {
                MmkvStore.putStringIn("main", "key_homework_math_result_cache", JsonUtils2.toJson(items))
            }
        }

        /**
         * Returns null when nothing is stored, since the default is an empty string. Otherwise it
         * parses the stored JSON back into Item objects.
         */
        fun getResultCache(): List<Item>? {
            val cache = MmkvStore.getStringIn("main", "key_homework_math_result_cache", "")
            if (TextUtils.isEmpty(cache)) {
                return null
            }
            return JsonUtils2.fromJsonList(cache, Item::class.java)
        }
    }

    private val mIvMathResult: MathResultView by lazyActivityView<MathResultView>(R.id.iv_math_result)
    private val mTvRightNum: TextView by lazyActivityView<TextView>(R.id.tv_right_num)
    private val mTvErrorNum: TextView by lazyActivityView<TextView>(R.id.tv_error_num)
    private val mTvProblemNum: TextView by lazyActivityView<TextView>(R.id.tv_problem_num)
    private val mTvScale: TextView by lazyActivityView<TextView>(R.id.tv_right_scale)
    private val mTvKeep: TextView by lazyActivityView<TextView>(R.id.tv_save)
    private val mLlResultContainer: LinearLayout by lazyActivityView<LinearLayout>(R.id.ll_result_container)
    private var resultEntity: RecordEntity? = null

    private var resultBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_math_result)
        // A missing "resultId" extra falls back to -1. resultEntity stays nullable, so later reads
        // use safe calls.
        resultEntity = queryEntityById(intent.getLongExtra("resultId", -1L))
        tabType = intent.getStringExtra("tabType")
        // The source image is decoded on the IO dispatcher and handed to the view on Main.
        // bindResultViews runs meanwhile on the calling thread, so the counters can appear before
        // the image does.
        CoroutineScope(Dispatchers.IO).launch {
            resultBitmap = BitmapUtils.pathToBitmap(resultEntity?.srcPath)
            CoroutineScope(Dispatchers.Main).launch {
                if (null != mIvMathResult) {
                    mIvMathResult.setImageBitmap(resultBitmap)
                }
            }
        }
        injectShareButton(mTvKeep)
        bindResultViews()
    }

    override fun getTabType(): String? {
        return tabType
    }

    private fun bindResultViews() {
        mIvMathResult.setData(getResultCache())
        val rightNum = mIvMathResult.getRightNum()
        val errorENum = mIvMathResult.getErrorENum()
        val total = rightNum + errorENum
        // This is an integer percentage that truncates. 7 right and 3 wrong give 700/10 = 70%, and
        // 2 of 3 gives 200/3 = 66%. No items gives 0% instead of dividing by zero.
        val scale = if (total > 0) rightNum * 100 / total else 0
        mTvRightNum.setText("" + rightNum)
        mTvErrorNum.setText("" + errorENum)
        mTvScale.setText("$scale%")
        mTvProblemNum.setText(getString(R.string.math_result, total))
    }

    // Renders the result container onto a white bitmap for sharing.
    private fun captureResultBitmap(): Bitmap {
        // Uses the container's current size, so the container must already be laid out, because
        // Bitmap.createBitmap rejects a zero width or height. Erasing to white fills any areas the
        // views leave transparent.
        val width = mLlResultContainer.width
        val height = mLlResultContainer.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)

        val canvas = Canvas(bitmap)
        val saveCount = canvas.save()
        val offsetX = mLlResultContainer.scrollX.toFloat()
        val offsetY = mLlResultContainer.scrollY.toFloat()
        canvas.translate(-offsetX, -offsetY)
        val scale = width.toFloat() / mLlResultContainer.width
        canvas.scale(scale, scale, offsetX, offsetY)
        mLlResultContainer.draw(canvas)
        canvas.restoreToCount(saveCount)
        canvas.setBitmap(null)
        return bitmap
    }

    /**
     * This is the first step of the save chain. The image path it reports goes on to saveResult,
     * and a failure shows a toast and ends the chain.
     */
    private fun saveResultImage() {
        MStorage.saveBitmap(captureResultBitmap(), resultEntity?.funcName, object : MStorage.IStorageCallback<String> {
            override fun onSuccess(data: String) {
                saveResult(data)
            }

            override fun onFailed() {
                ToastCompat.showShortToast(R.string.save_failed)
            }
        })
    }

    /**
     * This is the second step. It stores the cached items as JSON, then writes the image path and
     * data path onto the record before the share dialog opens. If the text save fails, the record
     * is not updated.
     */
    private fun saveResult(resPath: String) {
        MStorage.saveText(JsonUtils2.toJson(getResultCache()), resultEntity?.funcName, callback = object : MStorage.IStorageCallback<String> {
            override fun onSuccess(data: String) {
                updateResPath(resultEntity, resPath)
                updateDataPath(resultEntity, data)
                ShareDialog.show(this@HomeworkMathResultActivity, resultEntity)
            }

            override fun onFailed() {
                ToastCompat.showShortToast(R.string.save_failed)
            }
        })
    }

    override fun getStatisticsType(): String? {
        return resultEntity?.statisticsType
    }

    private var tabType: String? = null

    /**
     * An empty or null resPath means the result was never saved, so the save chain runs and shows
     * the dialog at its end. Otherwise the dialog opens directly.
     */
    override fun doShare() {
        if (TextUtils.isEmpty(resultEntity?.resPath)) {
            saveResultImage()
        } else {
            ShareDialog.show(this, resultEntity)
        }
    }
}
