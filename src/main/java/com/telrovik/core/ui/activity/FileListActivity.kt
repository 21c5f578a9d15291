/*
 * Lets the user pick a file for the calling screen, either from a list built by scanning storage
 * or from the system document picker, and returns the choice as a FilePickData under
 * KEY_FILE_INFO. onCreate reads the optional FileFormatData, wires the views, and starts an
 * automatic refresh. The refresh asks for storage permission, scans on the IO dispatcher and posts
 * the list back to the main thread. The full scan result is kept in files so the search box can
 * filter it without scanning again. A tap on a list item or a result from the system picker sets
 * RESULT_OK and finishes.
 */
package com.telrovik.core.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.ClickUtils
import com.lib.base.util.FileUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.lazyActivityView
import com.lib.webbridge.widget.TwoBallRefreshHeader
import com.telrovik.R
import com.telrovik.core.func.FileFormatData
import com.telrovik.core.func.FilePickData
import com.telrovik.core.func.FilePicker
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.os.AppRuntime
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import permission.callback.MultiPermissionCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callers should launch it with start and read KEY_FILE_INFO in their own onActivityResult.
 */
class FileListActivity : ImmersiveActivity() {

    private val titleBar by lazyActivityView<TitleBar>(R.id.title_bar)
    private val smartRefreshLayout by lazyActivityView<SmartRefreshLayout>(R.id.smart_refresh_layout)
    private val rvFileList by lazyActivityView<RecyclerView>(R.id.rv_file_list)
    private val etInput by lazyActivityView<EditText>(R.id.et_input)
    private val ivClearInput by lazyActivityView<ImageView>(R.id.iv_clear_input)
    private val tvOpenSystem by lazyActivityView<TextView>(R.id.tv_open_system)
    private val incEmpty by lazyActivityView<View>(R.id.inc_empty)

    // 数据格式
    private var formatData: FileFormatData? = null

    /**
     * Created in initViews, so it is null only before that runs.
     */
    private var adapter: FileInfoAdapter? = null
    /**
     * Latest non-empty scan result, which search filters always start from; it stays null until a
     * scan finds files.
     */
    private var files: List<FilePickData>? = null

    companion object {
        private const val KEY_FORMAT_DATA: String = "key_format_data"

        /**
         * Extra key under which the chosen FilePickData is returned to the caller.
         */
        const val KEY_FILE_INFO: String = "key_file_info"

        /**
         * Request code for the system picker; onActivityResult matches it to tell picker results
         * apart.
         */
        const val REQUEST_PICK: Int = 3

        /**
         * Does nothing when activity is null; a null data simply leaves the extra out, and
         * formatData then stays null.
         */
        @JvmStatic
        fun start(activity: Activity?, data: FileFormatData?, requestCode: Int = 0) {
            activity?.let {
                val intent = Intent(it, FileListActivity::class.java)
                data?.let { intent.putExtra(KEY_FORMAT_DATA, it) }
                it.startActivityForResult(intent, requestCode)
            }
        }
    }

    private fun loadFormatData() {
        formatData = intent.getParcelableExtra<FileFormatData>(KEY_FORMAT_DATA)
    }

    /**
     * autoRefresh at the end starts the first load through the refresh listener.
     */
    private fun setupRefresh() {
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setEnableAutoLoadMore(false)
        smartRefreshLayout.setRefreshHeader(TwoBallRefreshHeader(baseContext))
        smartRefreshLayout.setOnRefreshListener {
            loadFiles()
        }
        smartRefreshLayout.autoRefresh()
    }

    private fun addSearchWatcher() {
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // An empty box restores the full list, and any other text filters files, so filters
            // never narrow an already filtered list.
            override fun afterTextChanged(s: Editable?) {
                if (s?.toString()?.isNotEmpty() == true) {
                    showFiles(files?.let { with(FilePicker) { it.filterByName(s.toString()) } })
                } else {
                    showFiles(files)
                }
            }
        })
    }

    private fun initViews() {
        // Sets RESULT_CANCELED before going back, so the caller sees a cancel rather than a stale
        // result.
        titleBar.setOnBackClickListener {
            setResult(RESULT_CANCELED)
            onBackPressed()
        }
        rvFileList.layoutManager = LinearLayoutManager(this)
        // A tapped row is returned directly as the result, with no further checks.
        adapter = FileInfoAdapter(this,
            object : FileInfoAdapter.OnClickListener {
                override fun onClicked(data: FilePickData) {
                    val intent = Intent()
                    intent.putExtra(KEY_FILE_INFO, data)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })
        rvFileList.adapter = adapter
        // Clearing the text fires afterTextChanged with empty input, which shows the full list
        // again.
        ivClearInput.setOnClickListener { etInput.setText("") }
        tvOpenSystem.setOnClickListener {
            // Repeated taps in quick succession are ignored, so the picker does not open twice.
            if (ClickUtils.isFastClick()) return@setOnClickListener
            // If access is not yet granted, the picker opens later from onActivityResult once the
            // user returns from settings.
            if (FilePicker.checkAllFilesAccess(this)) {
                FilePicker.pickFiles(this, formatData?.srcExts, REQUEST_PICK)
            }
        }
        setupRefresh()
        addSearchWatcher()
    }

    /**
     * Null and empty lists both show the empty view, and the adapter receives the value exactly as
     * passed.
     */
    private fun showFiles(files: List<FilePickData>?) {
        // 显示/隐藏缺省页
        if (files == null || files.isEmpty()) {
            incEmpty.visibility = View.VISIBLE
            rvFileList.visibility = View.GONE
        } else {
            incEmpty.visibility = View.GONE
            rvFileList.visibility = View.VISIBLE
        }
        adapter?.setItems(files)
    }

    /**
     * Every refresh gesture, and the first automatic refresh, go through here.
     */
    private fun loadFiles() { // 判断权限
        PermissionUtil.requestStoragePermission(this, object : MultiPermissionCallback() {
            override fun onResult(denied: List<String>?, permanentlyDenied: List<String>?) {
                ToastCompat.showShortToast("使用该功能需要存储权限！")
                smartRefreshLayout.finishRefresh()
            }

            // This callback runs the scan. The other callback only shows a toast and stops the
            // spinner.
            override fun onDenied(granted: List<String>?) {
                CoroutineScope(Dispatchers.IO).launch {
                    // 获取最新
                    val files = FilePicker.findFiles(formatData?.srcExts)
                    // An empty or null scan leaves the earlier files and the shown list unchanged
                    // and only stops the spinner.
                    if (!files.isNullOrEmpty()) {
                        this@FileListActivity.files = files
                        // View changes must happen on the main thread, so the result is posted
                        // back there.
                        CoroutineScope(Dispatchers.Main).launch {
                            showFiles(files)
                            smartRefreshLayout.finishRefresh()
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            smartRefreshLayout.finishRefresh()
                        }
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999: 从"所有文件访问权限"设置页返回
        if (requestCode == FilePicker.REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                FilePicker.pickFiles(this, formatData?.srcExts, REQUEST_PICK)
            } else {
                ToastCompat.showShortToast("请授权后重试")
            }
        } else if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            Log.d("FileListActivity", "onActivityResult: ${data?.data}")
            // Takes a persistable read grant, so the caller can still open the uri after this
            // activity finishes.
            data?.data?.also {
                AppRuntime.context.contentResolver.takePersistableUriPermission(
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            val result = Intent()
            val fileInfo = FilePickData()
            fileInfo.uri = data?.data
            // The name is derived from the uri string, not from a content resolver query.
            fileInfo.fileName = FileUtils.getFileName(data?.data?.toString())
            result.putExtra(KEY_FILE_INFO, fileInfo)
            setResult(RESULT_OK, result)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        StatusBarUtils2.makeStatusBarTransparent(this, false)
        setContentView(R.layout.activity_file_list)
        // Runs before initViews, so formatData is already set when the first load or a picker
        // launch reads srcExts.
        loadFormatData()
        initViews()
    }
}
