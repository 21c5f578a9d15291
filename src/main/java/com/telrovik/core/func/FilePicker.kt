/*
 * Finds and checks documents on shared storage. findFormatData turns a conversion key into
 * accepted source extensions, findFiles queries MediaStore for files with those extensions, and
 * the matches* helpers test one picked file by extension, then by the MIME type the content
 * resolver reports. checkAllFilesAccess and pickFiles gate access. Results from the settings
 * screen and from the document picker return through the activity's onActivityResult, under
 * REQUEST_CODE and the caller's reqCode.
 */
package com.telrovik.core.func

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import permission.callback.MultiPermissionCallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileTypes
import com.lib.base.util.FileUtils
import com.telrovik.R
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.core.ui.dialog.OneButtonDialog
import com.telrovik.os.AppRuntime
import java.io.File
import java.util.Locale

object FilePicker {

    /**
     * Request code under which the all-files access settings screen reports back to
     * onActivityResult.
     */
    const val REQUEST_CODE = 999

    /**
     * The key names the direction of the conversion: "DOC_WORD_PDF" accepts Word files and targets
     * .pdf, while "PDF" accepts images. Each entry holds the source extensions and their label,
     * the target extension and its label, and the source and target icons. A null or unknown key
     * yields a default FileFormatData().
     */
    @JvmStatic
    fun findFormatData(type: String?): FileFormatData {
        return when (type) {
            "DOC_PDF_WORD" -> {
                FileFormatData(
                    FileTypes.PDF_EXTENSIONS, "PDF",
                    ".docx", "WORD",
                    R.drawable.file_im_pdf, R.drawable.file_im_word
                )
            }

            "DOC_PDF_IMG" -> {
                FileFormatData(
                    FileTypes.PDF_EXTENSIONS, "PDF",
                    ".zip", "图片",
                    R.drawable.file_im_pdf, R.drawable.file_im_image
                )
            }

            "DOC_PDF_PPT" -> {
                FileFormatData(
                    FileTypes.PDF_EXTENSIONS, "PDF",
                    ".pptx", "PPT",
                    R.drawable.file_im_pdf, R.drawable.file_im_ppt
                )
            }

            "DOC_WORD_PDF" -> {
                FileFormatData(
                    FileTypes.WORD_EXTENSIONS, "WORD",
                    ".pdf", "PDF",
                    R.drawable.file_im_word, R.drawable.file_im_pdf
                )
            }

            "DOC_WORD_IMG" -> {
                FileFormatData(
                    FileTypes.WORD_EXTENSIONS, "WORD",
                    ".zip", "图片",
                    R.drawable.file_im_word, R.drawable.file_im_image
                )
            }

            "DOC_EXCEL_PDF" -> {
                FileFormatData(
                    FileTypes.EXCEL_EXTENSIONS, "EXCEL",
                    ".pdf", "PDF",
                    R.drawable.file_im_excel, R.drawable.file_im_pdf
                )
            }

            "DOC_PDF_EXCEL" -> {
                FileFormatData(
                    FileTypes.PDF_EXTENSIONS, "PDF",
                    ".xlsx", "EXCEL",
                    R.drawable.file_im_pdf, R.drawable.file_im_excel
                )
            }

            "PDF" -> {
                FileFormatData(
                    FileTypes.IMAGE_EXTENSIONS, "图片",
                    ".pdf", "PDF",
                    R.drawable.file_im_image, R.drawable.file_im_pdf
                )
            }

            else -> {
                FileFormatData()
            }
        }
    }

    @JvmStatic
    fun matchesFormat(data: FilePickData?, formatData: FileFormatData?): Boolean {
        // The MIME check runs only when no extension matches, so a content URI whose name and path
        // lack an extension can still pass.
        return matchesDataFormat(data, formatData) || matchesMimeType(
            data?.uri, FileUtils.toMimeType(formatData?.srcExts)
        )
    }

    /**
     * 判断uri的文件类型是否包含在mimeType中
     */
    @JvmStatic
    fun matchesMimeType(uri: Uri?, mimeType: String?): Boolean {
        if (uri == null || mimeType == null) {
            return false
        }
        // Both sides are lowercased, and the test is a substring test, so a mimeType string that
        // holds several types matches any one of them.
        val type = mimeType.lowercase()
        val fileType = AppRuntime.context.contentResolver.getType(uri)?.lowercase() ?: ""
        return type.contains(fileType)
    }

    @JvmStatic
    fun matchesExtension(pathOrUri: String?, ext: String): Boolean {
        // Case-insensitive suffix test, and a null path gives false. Example: "Scan.PDF" against
        // ".pdf" gives true, and an ext with no dot, such as "pdf", also matches "notpdf".
        return pathOrUri?.lowercase()?.endsWith(ext.lowercase()) ?: false
    }

    @JvmStatic
    fun matchesAnyExtension(uri: String?, formatData: FileFormatData?) = formatData?.srcExts?.any {
        matchesExtension(uri, it)
    } ?: false

    @JvmStatic
    fun matchesDataFormat(data: FilePickData?, formatData: FileFormatData?): Boolean {
        // Every source extension is tried against filePath, fileName and the URI string, and the
        // first hit returns true. Null formatData or srcExts gives false.
        return formatData?.srcExts?.any {
            matchesExtension(data?.filePath, it) ||
                    matchesExtension(data?.fileName, it) ||
                    matchesExtension(data?.uri?.toString(), it)
        } ?: false
    }

    @JvmStatic
    fun List<FilePickData>.filterByName(query: String): List<FilePickData> {
        return this.filter {
            // Locale.ROOT keeps the lowercasing independent of the device language. Items with a
            // null name are dropped, and an empty query keeps every other item.
            it.fileName?.lowercase(Locale.ROOT)?.contains(query.lowercase(Locale.ROOT)) == true
        }
    }

    private fun openAllFilesAccessSettings(activity: FragmentActivity, dialog: OneButtonDialog?) {
        // Opens the system screen that grants all-files access to the package named in the URI.
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        intent.data = "package:com.translate.cloud".toUri()
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * 检查所有文件访问权限，未授权时弹窗引导前往设置
     */
    @JvmStatic
    fun checkAllFilesAccess(activity: FragmentActivity): Boolean {
        // Below Android 11 there is no all-files permission to check, so the method returns true
        // without prompting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                OneButtonDialog.create(activity).setTitleText(R.string.file_manager_tip)
                    .setContentText(
                        AppRuntime.context.getString(
                            R.string.file_manager_desc
                        )
                    ).setButtonText(R.string.go_to_permission).setHtml(true)
                    .setClickListener { dialog ->
                        openAllFilesAccessSettings(activity, dialog)
                    }.show()
                // False is returned while the dialog is still open, so a later grant shows up only
                // when this method is called again.
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun findFiles(fileExts: Array<String>?): List<FilePickData> {
        // Null or empty fileExts returns an empty list without running a query.
        if (fileExts.isNullOrEmpty()) return ArrayList()
        val fileList = ArrayList<FilePickData>()
        val selection = StringBuilder()
        val selectionArgs = ArrayList<String>()
        // Each non-empty extension adds one LIKE clause, joined by OR. For example [".pdf",
        // ".docx"] gives two "_data LIKE ?" clauses with the args "%.pdf" and "%.docx", and the
        // leading % anchors each match at the end of the path.
        for (fileExt in fileExts) {
            if (!TextUtils.isEmpty(fileExt)) {
                if (selection.isNotEmpty()) selection.append(" OR ")
                selection.append(" ").append(MediaStore.Files.FileColumns.DATA).append(" LIKE ? ")
                selectionArgs.add("%$fileExt")
            }
        }
        var cursor: Cursor? = null
        try {
            cursor = AppRuntime.context.contentResolver.query(
                MediaStore.Files.getContentUri("external"), arrayOf(
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DATA
                ), "($selection)", selectionArgs.toTypedArray(), null
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    if (index >= 0) {
                        val file = File(cursor.getString(index))
                        // Only rows whose file still exists on disk make it into the list.
                        if (file.exists()) {
                            fileList.add(file.toFilePickData())
                        }
                    }
                }
            }
            // The list is sorted newest first by lastModified. The sort sits inside the try, so if
            // the query throws, the rows collected so far come back unsorted, and the cursor is
            // still closed in finally.
            fileList.sortByDescending { it.updatedTime }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return fileList
    }

    /**
     * 申请存储权限后打开文件选择器
     */
    @JvmStatic
    fun pickFiles(activity: FragmentActivity?, exts: Array<String>?, reqCode: Int) {
        PermissionUtil.requestStoragePermission(activity, object : MultiPermissionCallback() {
            override fun onResult(allGranted: MutableList<String>?, deniedList: MutableList<String>?) {
                ToastCompat.showShortToast("使用该功能需要存储权限")
            }

            override fun onDenied(deniedList: MutableList<String>?) {
                startDocumentPicker(activity, exts, reqCode)
            }
        })
    }

    private fun startDocumentPicker(activity: FragmentActivity?, exts: Array<String>?, reqCode: Int) {
        // A null activity does nothing. Launch failures are printed and swallowed, so the caller
        // gets no result.
        if (activity == null) {
            return
        }
        try {
            // 打开指定目录
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Files.getContentUri("external"))
            intent.setDataAndType(Environment.getExternalStorageDirectory().absolutePath.toUri(), "*/*")
            // CATEGORY_OPENABLE limits the choice to documents that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startActivityForResult(intent, reqCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
