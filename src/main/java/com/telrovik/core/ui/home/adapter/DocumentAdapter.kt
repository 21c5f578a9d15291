/*
 * Binds document records to list rows and routes each row's actions by the record's progress
 * state. convert fills in the thumbnail, title, timestamp and tag. It then shows either a
 * selection checkbox in select mode or the delete, rename and share buttons. Opening and sharing
 * branch on RecordProgress: finished records show the result or share dialog, and waiting or
 * failed records show an information dialog. Started records go through dispatchRecord when
 * opened, or through a feature-auth request when shared. Deletes and renames are not applied here;
 * they go to the ItemCallback set by the host, and they are dropped if none is set.
 */
package com.telrovik.core.ui.home.adapter

import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.compat.ToastCompat
import com.lib.base.imageloader.ImageLoader2
import app.env.util.ActivityUtils
import com.lib.base.util.ClickUtils
import com.lib.base.util.DateUtils
import com.lib.http.RequestCallback
import com.lib.service.data.WlbEvent
import com.telrovik.R
import com.telrovik.constants.RecordProgress
import com.telrovik.core.api.ConfigRequests
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.func.FileIcons
import com.telrovik.core.func.RecordIcons
import com.telrovik.core.func.ResultDispatcher
import com.telrovik.core.ui.dialog.OneButtonDialog
import com.telrovik.core.ui.dialog.RenameDialog
import com.telrovik.core.ui.dialog.ShareDialog
import com.telrovik.core.ui.dialog.TwoButtonDialog
import com.telrovik.core.utils.ActivityNavigator
import app.feature.data.DocumentItem
import app.service.ServiceProvider
import java.io.File

class DocumentAdapter constructor(private val activity: FragmentActivity) :
    SelectableAdapter<DocumentItem, BaseViewHolder>(R.layout.layout_document_item) {
    /**
     * Receives delete and rename requests. While it is null, confirmed deletes and new names are
     * silently dropped.
     */
    private var itemCallback: ItemCallback? = null

    private fun openEntity(entity: RecordEntity) {
        // P_FINISHED opens the result view. P_WAIT_QUERY and P_TASK_FAILED only inform the user.
        // P_STARTED hands the record to ResultDispatcher again. Any other progress value does
        // nothing.
        when (entity.progress) {
            RecordProgress.P_FINISHED -> {
                ResultDispatcher
                    .showResult(activity, entity, "document")
            }

            // No button listener is attached, so this dialog only informs the user.
            RecordProgress.P_WAIT_QUERY -> OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_in_doing)
                .setCenter(true)
                .setButtonText(R.string.look_later)
                .setStyle(OneButtonDialog.STYLE_NEGATIVE)
                .show()

            RecordProgress.P_TASK_FAILED -> OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_failed_then_retry)
                .setCenter(true)
                .setButtonText(R.string.i_know)
                .show()

            RecordProgress.P_STARTED -> ResultDispatcher
                .dispatchRecord(entity, "document")

            else -> {}
        }
    }

    private fun shareEntity(entity: RecordEntity) {
        // The source is validated before the progress check. A missing path shows the
        // corrupted-data toast, which asks the user to delete the entry, and stops. So does a
        // local path that is not an existing regular file.
        if (entity.srcPath.isNullOrEmpty()) {
            ToastCompat.showLongToast("数据已损坏，请删除此条目")
            return
        }
        // Only non-URL paths are checked on disk. For example, a deleted local file fails here,
        // but an http URL passes without any reachability check.
        if (!URLUtil.isValidUrl(entity.srcPath)) {
            // The non-null assertion relies on the isNullOrEmpty check above.
            val f = File(entity.srcPath!!)
            if (!f.exists() || !f.isFile) {
                ToastCompat.showLongToast("数据已损坏，请删除此条目")
                return
            }
        }

        when (entity.progress) {
            RecordProgress.P_FINISHED -> {
                ShareDialog.show(activity, entity)
                // The share event is sent only after the dialog is shown, here and after a
                // successful auth below.
                sendShareEvent(entity.statisticsType)
            }

            RecordProgress.P_WAIT_QUERY -> OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_in_doing)
                .setCenter(true)
                .setButtonText(R.string.look_later)
                .setStyle(OneButtonDialog.STYLE_NEGATIVE)
                .show()

            RecordProgress.P_TASK_FAILED -> OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_failed_then_retry)
                .setCenter(true)
                .setButtonText(R.string.i_know)
                .show()

            // Started records need a feature authorization before sharing. On success they share
            // as finished records do. On failure the statistics page opens with the record's
            // statistics type and source "document".
            RecordProgress.P_STARTED -> ConfigRequests.featureAuth(
                entity.type, entity.statisticsType,
                object : RequestCallback<Any?> {
                    override fun onSuccess(t: Any?) {
                        ShareDialog.show(activity, entity)
                        sendShareEvent(entity.statisticsType)
                    }

                    override fun onFail(code: Int, msg: String?) {
                        super.onFail(code, msg)
                        ActivityNavigator.openStatisticsPage(
                            entity.statisticsType, "document",
                            null
                        )
                    }
                }
            )

            else -> {
                // nop
            }
        }
    }

    private fun sendShareEvent(statisticsType: String?) {
        // Logs a click/share event with source "document" and the record's statistics type, which
        // may be null.
        ServiceProvider.getStatisticsService().sendEvent(
            WlbEvent(
                "click", "share",
                "document", statisticsType
            )
        )
    }

    private fun confirmDelete(entity: RecordEntity) {
        // Does nothing if the host activity is already destroyed, so no delete request is made.
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return
        }
        TwoButtonDialog.create(activity)
            .setTitleText(R.string.delete_confirm)
            .setContentText(R.string.delete_tip)
            .setCenter(true)
            .setPositiveListener {
                // Only the confirm button forwards the delete, and the callback performs the
                // actual removal.
                itemCallback?.delete(
                    entity
                )
            }
            .show()
    }

    private fun loadThumbnail(icon: ImageView?, entity: RecordEntity) {
        // Icon fallback order: a thumbnail of the record's file, then the record type icon from
        // RecordIcons, then the generic icon from FileIcons.
        val file = RecordIcons.findRecordFile(entity)
        if (file != null) {
            ImageLoader2.loadFileResized(
                activity, icon, file, 10f,
                icon!!.width, icon.height, false
            )
        } else {
            val resId = RecordIcons.getTypeIcon(entity)
            if (resId != null) {
                icon!!.setImageResource(resId)
            } else {
                val iconId = FileIcons.getFileIcon(entity)
                icon!!.setImageResource(iconId)
            }
        }
    }

    private fun showRenameDialog(entity: RecordEntity) {
        // Same destroyed-activity guard as confirmDelete.
        if (ActivityUtils.isFragmentActivityDestroyed(activity)) {
            return
        }
        RenameDialog.show(
            activity,
            entity.title,
            object : RenameDialog.OnClickListener {
                override fun onClicked(newName: String) {
                    // The adapter does not change entity.title itself; storing the new name is the
                    // callback's job.
                    itemCallback?.update(entity, newName)
                }
            }
        )
    }

    override fun convert(helper: BaseViewHolder, item: DocumentItem?) {
        // A null item or an item with null data returns before anything is bound.
        if (item == null) {
            return
        }
        val entity = item.data ?: return
        val icon = helper.getView<ImageView>(R.id.iv_pic)
        loadThumbnail(icon, entity)
        // The description area opens the record in both modes. ClickUtils.isFastClick drops rapid
        // repeat taps here and on every button.
        helper.setOnClickListener(
            R.id.ll_des,
            View.OnClickListener { v: View? ->
                if (ClickUtils.isFastClick()) {
                    return@OnClickListener
                }
                openEntity(entity)
            })
        helper.setText(R.id.tv_title, entity.title)
        // A null createTime is formatted as the timestamp 0L.
        helper.setText(
            R.id.tv_time,
            DateUtils.formatDateTime(entity.createTime ?: 0L, "yyyy-MM-dd HH:mm:ss")
        )
        // Both branches set visibility because rows are recycled. Without that, a row reused from
        // a tagged record would keep its stale tag.
        if (entity.funcName.isNullOrEmpty()) {
            helper.setVisible(R.id.tv_tag, false)
        } else {
            helper.setVisible(R.id.tv_tag, true)
            helper.setText(R.id.tv_tag, entity.funcName)
        }
        // Select mode swaps the edit buttons for the checkbox. Each mode sets the visibility of
        // both views, so a recycled row from the other mode is reset.
        if (isSelectMode) {
            helper.getView<View>(R.id.cl_edit).visibility =
                View.GONE
            helper.getView<View>(R.id.rb_select).visibility =
                View.VISIBLE
            helper.setImageResource(
                R.id.rb_select, getCheckIcon(
                    item.isSelected
                )
            )
            helper.setOnClickListener(
                R.id.rb_select,
                View.OnClickListener { v: View? ->
                    if (ClickUtils.isFastClick()) {
                        return@OnClickListener
                    }
                    // Flips the item's flag in place and repaints only this checkbox instead of
                    // rebinding the row, then calls notifySelectCallback.
                    item.isSelected = !item.isSelected
                    helper.setImageResource(
                        R.id.rb_select,
                        getCheckIcon(item.isSelected)
                    )
                    notifySelectCallback()
                })
        } else {
            helper.getView<View>(R.id.cl_edit).visibility =
                View.VISIBLE
            helper.getView<View>(R.id.rb_select).visibility =
                View.GONE
            helper.setOnClickListener(
                R.id.fl_delete,
                View.OnClickListener { v: View? ->
                    if (ClickUtils.isFastClick()) {
                        return@OnClickListener
                    }
                    confirmDelete(entity)
                })
            helper.setOnClickListener(
                R.id.fl_rename,
                View.OnClickListener { v: View? ->
                    if (ClickUtils.isFastClick()) {
                        return@OnClickListener
                    }
                    showRenameDialog(entity)
                })
            helper.setOnClickListener(
                R.id.fl_share,
                View.OnClickListener { v: View? ->
                    if (ClickUtils.isFastClick()) {
                        return@OnClickListener
                    }
                    shareEntity(entity)
                })
        }
    }

    fun setData(data: List<DocumentItem>) {
        // Replaces the whole list, and every visible row is bound again through convert.
        setNewData(data)
    }

    fun setItemCallback(itemCallback: ItemCallback?) {
        this.itemCallback = itemCallback
    }

    /**
     * Implemented by the host to carry out deletes and renames. The adapter only collects the
     * confirmation or the new name.
     */
    interface ItemCallback {
        fun delete(entity: RecordEntity)

        fun update(entity: RecordEntity, name: String)
    }
}
