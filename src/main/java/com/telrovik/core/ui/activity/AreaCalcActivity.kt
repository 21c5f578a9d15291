/*
 * Lets the user measure an area on a saved record's image. The record is loaded by the resultId
 * extra, its image is decoded off the main thread into AreaView, and the activity then reacts to
 * AreaView's callbacks. Clear, back and next each change AreaView's points, then refresh which of
 * back and next are enabled; canvasPoint does the same refresh. Scale is set through AreaDialog in
 * setLineWidth. Save opens AreaResultActivity with the measured bitmap, the area text, the record
 * and the tabType extra.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.BitmapUtils
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.setEnabledWithAlpha
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.os.AppRuntime
import com.smart.area.AreaDialog
import com.smart.area.AreaView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 面积测量Activity
 */
class AreaCalcActivity : ImmersiveActivity(), AreaView.LineClickListener {
    private val titleBar: TitleBar by lazyActivityView(R.id.title_bar)
    private val ivArea: AreaView by lazyActivityView(R.id.iv_area)
    private val tvTips: TextView by lazyActivityView(R.id.tv_tips)
    private val tvClear: TextView by lazyActivityView(R.id.tv_clear)
    private val tvBack: TextView by lazyActivityView(R.id.tv_back)
    private val tvNext: TextView by lazyActivityView(R.id.tv_next)
    private val tvSave: TextView by lazyActivityView(R.id.tv_save)

    /**
     * Null when queryEntityById finds nothing for the id; the save button then returns without
     * launching.
     */
    private var entity: RecordEntity? = null
    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_calc)
        titleBar.setTitle("面积测量")
        val id = intent.getLongExtra("resultId", -1)
        entity = queryEntityById(id)
        // Decoding runs on the IO dispatcher and the view is updated from a Main launch. The
        // listener is attached only after the bitmap is set, so no AreaView callback reaches this
        // activity before the image is shown.
        CoroutineScope(Dispatchers.IO).launch {
            bitmap = BitmapUtils.pathToBitmap(entity?.srcPath)
            CoroutineScope(Dispatchers.Main).launch {
                ivArea.setImageBitmap(bitmap);
                ivArea.setLineClickListener(this@AreaCalcActivity);
            }
        }

        tvClear.setOnClickListener {
            // After reset, back is enabled only if points remain, and next only if AreaView
            // accepts another point.
            ivArea.reset();
            tvBack.setEnabledWithAlpha(ivArea.hasPoints());
            tvNext.setEnabledWithAlpha(ivArea.canAddPoint());
        }

        tvBack.setOnClickListener {
            ivArea.undo()
            tvBack.setEnabledWithAlpha(ivArea.hasPoints());
            tvNext.setEnabledWithAlpha(ivArea.canAddPoint());
        }

        tvNext.setOnClickListener {
            ivArea.advance()
            tvBack.setEnabledWithAlpha(ivArea.hasPoints());
            tvNext.setEnabledWithAlpha(ivArea.canAddPoint());
        }

        tvSave.setOnClickListener {
            // Launches only when AreaView reports ready and a record was loaded; a missing tabType
            // extra is passed on as an empty string.
            if (ivArea.checkReady()) {
                val activityEntity = entity ?: return@setOnClickListener
                AreaResultActivity.launch(
                    this@AreaCalcActivity, ivArea.getBitmap(), ivArea.getArea(), activityEntity,
                    hashMapOf<String, String>(
                        "tabType" to intent.getStringExtra("tabType").orEmpty(),
                    )
                )
            }
        }

        // Both start disabled until canvasPoint or a button click refreshes them from AreaView's
        // state.
        tvBack.setEnabledWithAlpha(false)
        tvNext.setEnabledWithAlpha(false)
    }

    override fun canvasPoint() {
        tvBack.setEnabledWithAlpha(ivArea.hasPoints());
        tvNext.setEnabledWithAlpha(ivArea.canAddPoint())
    }

    override fun setLineWidth() {
        AreaDialog.show(this, object : AreaDialog.AreaDialogClickedListener {
            override fun onPositiveButtonClicked(width: Float, unit: String) {
                // Only the positive button is handled; the width and unit entered there go
                // straight to applyScale.
                ivArea.applyScale(width, unit)
            }
        });
    }

    override fun getStep(step: String) {
        // An empty step leaves the current tip text in place.
        if (!step.isNullOrEmpty()) {
            tvTips.text = step
        }
    }

    override fun goResult() {
        val area: String = ivArea.getArea()
        tvTips.text = "面积为：$area"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycles the bitmap decoded in onCreate; stays null if decoding never finished.
        bitmap?.recycle()
    }

    /**
     * 伴生对象，用于启动AreaCalcActivity的静态方法
     */
    companion object {
        /**
         * 启动AreaCalcActivity
         * @param entity 用于传递实体信息的RecordEntity对象
         * @param extras 一个可选的Map，包含额外的String键值对用于传递给Intent
         */
        @JvmStatic
        fun start(entity: RecordEntity, extras: Map<String, String>?) {
            // 创建一个启动AreaCalcActivity的Intent
            val intent = Intent(AppRuntime.context, AreaCalcActivity::class.java)
            // 将实体对象的ID添加到Intent中，以便在目标Activity中使用
            intent.putExtra("resultId", entity.id)
            // 遍历提供的额外键值对，并将它们添加到Intent中
            extras?.forEach { (key, value) ->
                intent.putExtra(key, value)
            }
            // 设置FLAG_ACTIVITY_NEW_TASK标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // 从上下文中启动新的Activity
            AppRuntime.context.startActivity(intent)
        }
    }
}
