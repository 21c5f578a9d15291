/*
 * Lets the user choose a source document for one conversion feature and then starts the
 * conversion. It can resume a saved record or start a new one. onCreate first loads the record
 * whose id came in the intent, then resolves the format data for the feature type, then shows
 * either the record's file or an empty prompt. Each pick button opens FileListActivity, and the
 * result is checked against the format. The convert button goes through RouteUtils.openFeature,
 * whose callback calls handleResult. handleResult saves or updates the record off the main thread
 * and hands it to ScanProcessor, and the activity finishes on success.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.lazyActivityView
import com.telrovik.R
import com.telrovik.constants.RecordProgress
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.updateSrcPathAndProgress
import com.telrovik.core.func.FileFormatData
import com.telrovik.core.func.FileIcons
import com.telrovik.core.func.FilePickData
import com.telrovik.core.func.FilePicker
import com.telrovik.core.func.IProcessorCallback
import com.telrovik.core.func.ScanProcessor
import com.telrovik.core.route.RouteUtils
import com.telrovik.os.AppRuntime
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import ui.dialog.LoadingDialog

@Route(path = "/ar/activity/filepick")
class FilePickActivity : FeatureEntryActivity() {

    companion object {
        @JvmStatic
        fun start(entity: RecordEntity?) {
            val context = AppRuntime.context
            val intent = Intent(AppRuntime.context, FilePickActivity::class.java)
            if (entity != null) intent.putExtra("resultId", entity.id)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val titleBar: TitleBar by lazyActivityView(R.id.title_bar)
    private val llFileShow: View by lazyActivityView(R.id.ll_file_show)
    private val tvFileName: TextView by lazyActivityView(R.id.tv_file_name)
    private val ivFileIcon: ImageView by lazyActivityView(R.id.iv_file_icon)
    private val tvPickFile: TextView by lazyActivityView(R.id.tv_pick_file)
    private val incBottomOperator: View by lazyActivityView(R.id.inc_bottom_operator)
    private val tvRepick: TextView by lazyActivityView(R.id.tv_repick)
    private val tvConvert: TextView by lazyActivityView(R.id.tv_convert)

    /**
     * Filled from the saved record in loadEntity or from the picker result in onActivityResult. It
     * stays null until one of those supplies it.
     */
    private var pickData: FilePickData? = null
    private var currentEntity: RecordEntity? = null
    /**
     * Assigned at the end of loadEntity. The view setup and every handler read it, so it must be
     * set before they run.
     */
    private lateinit var mFileFormatData: FileFormatData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_pick)

        // Order matters here: setupViews reads currentEntity and mFileFormatData, which only
        // loadEntity sets.
        loadEntity()
        setupViews()
    }

    private fun loadEntity() {
        val resultId = intent.getLongExtra("resultId", -1L)
        currentEntity = queryEntityById(resultId)
        if (currentEntity != null) {
            // Copies the record's fields into the inherited feature fields, so that later UI text,
            // routing and the record saved in handleResult all use the record's values.
            group = currentEntity!!.groupType
            groupName = currentEntity?.groupName
            featureName = currentEntity?.title
            type = currentEntity!!.type
            statisticsType = currentEntity!!.statisticsType
            val uriEncodePath = currentEntity!!.srcPath
            val srcFilename = FileUtils.getFileName(currentEntity?.srcPath)
            // Only a string accepted as a URL is parsed into a Uri. A plain path such as
            // /storage/a.doc leaves uri null and is kept only as the path.
            val srcUri = if (URLUtil.isValidUrl(currentEntity?.srcPath)) {
                Uri.parse(currentEntity?.srcPath)
            } else null
            pickData = FilePickData(srcUri, uriEncodePath, srcFilename)
        }
        mFileFormatData = FilePicker.findFormatData(type)
    }

    private fun setupViews() {
        // A loaded record is shown only while its progress counts as started or waiting. Any other
        // progress falls back to the empty prompt.
        if (RecordProgress.isStartedOrWaiting(currentEntity?.progress)) {
            showEntityState()
        } else {
            showDefaultState()
        }
        llFileShow.setOnClickListener { openFileList() }
        tvPickFile.setOnClickListener { openFileList() }
        tvRepick.setOnClickListener { openFileList() }
        // handleResult runs whenever the callback fires, whatever Boolean it carries.
        tvConvert.setOnClickListener {
            RouteUtils.openFeature(
                this@FilePickActivity,
                type,
                statisticsType,
                tabType,
                object : ICallback<Boolean> {
                    override fun onResult(t: Boolean?) {
                      handleResult()
                    }
                }
            )
        }
    }

    private fun showDefaultState() {
        titleBar.setTitle(featureName ?: "选择文件")
        tvFileName.text = "选择需要转换的文档"
        tvPickFile.text = String.format("选择%s文件", mFileFormatData.srcFormatName)
        incBottomOperator.visibility = View.GONE
    }

    private fun showEntityState() {
        titleBar.setTitle(currentEntity?.title ?: "选择文件")
        if (currentEntity?.srcPath.isNullOrEmpty()) {
            tvFileName.text = "选择需要转换的文档"
            tvFileName.isSelected = false
            tvPickFile.visibility = View.VISIBLE
            tvPickFile.text = String.format("选择%s文件", mFileFormatData.srcFormatName)
            incBottomOperator.visibility = View.GONE
        } else {
            // The stored path may be URL-encoded, so the name is decoded for display. For example,
            // a%20b.pdf becomes a b.pdf.
            tvFileName.text = URLDecoder.decode(
                FileUtils.getFileName(currentEntity?.srcPath),
                "UTF-8"
            )
            tvFileName.isSelected = true
            ivFileIcon.setImageResource(FileIcons.getFileIcon(currentEntity))
            tvPickFile.visibility = View.GONE
            incBottomOperator.visibility = View.VISIBLE
            tvConvert.text = String.format("转换至%s文件", mFileFormatData.tarFormatName)
        }
    }


    private fun onFilePicked() {
        Log.d("FilePickActivity", "onFilePicked: $pickData, $mFileFormatData")
        val data = pickData
        if (data != null) {
            // A pick counts only if FilePicker accepts it for this feature's format. A missing
            // pick gets the same error toast.
            if (FilePicker.matchesFormat(data, mFileFormatData)) {
                showPickedFile(data.fileName)
            } else {
                showFormatError()
            }
        } else {
            showFormatError()
        }
    }


    private fun showFormatError() {
        ToastCompat.showShortToast("请选择正确的文件格式")
    }

    private fun saveOrUpdateRecord(data: FilePickData) {
        // Stores the Uri string when there is one and the file path otherwise. loadEntity later
        // reads this string back as srcPath and re-parses it through the URL check.
        val backupPath = if (data.uri == null) data.filePath else data.uri.toString()
        val entity = currentEntity
        if (entity == null) {
            val newEntity = RecordEntity(
                title = buildTimestampedName(featureName),
                type = type,
                funcName = featureName,
                groupType = group,
                groupName = groupName,
                statisticsType = statisticsType,
                srcPath = backupPath,
                progress = RecordProgress.P_STARTED
            )
            // Set before the insert so that the dispatch in handleResult receives this new record.
            currentEntity = newEntity
            insertEntity(newEntity)
        } else {
            // An existing record keeps its identity and only gets the new source path; 1 and false
            // are passed through as given.
            updateSrcPathAndProgress(entity, backupPath, 1, false)
        }
    }

    private fun showPickedFile(fileName: String?) {
        // The name is decoded for display. The selected state marks whether there is a name to
        // show.
        tvFileName.text = URLDecoder.decode(fileName, "UTF-8") ?: ""
        tvFileName.isSelected = !fileName.isNullOrEmpty()
        ivFileIcon.setImageResource(mFileFormatData.srcIconResId)
        tvPickFile.visibility = View.GONE
        incBottomOperator.visibility = View.VISIBLE
        tvConvert.text = String.format("转换至%s文件", mFileFormatData.tarFormatName)
    }

    // Request code 1 is matched in onActivityResult.
    private fun openFileList() {
        FileListActivity.start(this, mFileFormatData, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored, so the earlier pick stays in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // If the extra is absent, pickData becomes null and onFilePicked shows the format
            // error.
            pickData = data?.getParcelableExtra("key_file_info")
            onFilePicked()
        }
    }

    private fun handleResult() {
        // Checked again here because pickData may still be the one rebuilt from the saved record
        // rather than a fresh pick.
        if (!FilePicker.matchesFormat(pickData, mFileFormatData)) {
            showFormatError()
            return
        }

        val fileData = pickData ?: return
        // The dialog is dismissed only inside the processor callbacks below.
        val loadingDialog = LoadingDialog.show(this)
        // Saves the record, then hands it with its conversion parameters to the processor.
        CoroutineScope(Dispatchers.IO).launch {
            saveOrUpdateRecord(fileData)
            Log.d("FilePickActivity", "handleResult: ${fileData.uri}")
            val processor = ScanProcessor()
            val entity = currentEntity
            val params = HashMap<String, String>()
            // A pick made only by path sends an empty srcUri.
            params["srcUri"] = fileData.uri?.toString() ?: ""
            val srcExts = mFileFormatData.srcExts
            // Only the first source extension is sent, and the key is left out when the list is
            // empty.
            if (srcExts != null && srcExts.isNotEmpty()) {
                params["srcExt"] = srcExts[0]
            }
            params["tarExt"] = mFileFormatData.tarExt ?: ""
            params["tabType"] = tabType ?: ""
            processor.dispatch(this@FilePickActivity, type, entity, params, object : IProcessorCallback {
                // On failure the toast shows only when there is a message, and the activity stays
                // open so the user can pick again.
                override fun onFail(msg: String?) {
                    if (!msg.isNullOrEmpty()) {
                        ToastCompat.showShortToast(msg)
                    }
                    loadingDialog?.dismiss()
                }

                // On success the activity closes.
                override fun onSuccess() {
                    loadingDialog?.dismiss()
                    finish()
                }
            })
        }
    }
}
