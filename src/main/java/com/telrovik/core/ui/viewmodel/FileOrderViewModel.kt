/*
 * Keeps the user's chosen file sort order and sorts FilePickData lists by it. The order id starts
 * from the value stored under "key_file_order" in the "main" MMKV store, or new-first when nothing
 * is stored. setOrder updates the LiveData, writes the id back to the same key and then calls the
 * onOrderChanged hook. sortFiles maps an id to one of six helpers. Each helper sorts with a nested
 * Comparator and returns a new list, or null for null or empty input.
 */
package com.telrovik.core.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lib.base.util.MmkvStore
import com.telrovik.core.func.FilePickData

/**
 * 文件排序
 */
open class FileOrderViewModel : BaseViewModel() {

    companion object {
        /**
         * 新文件优先
         */
        const val ORDER_NEW_FIRST = 0

        /**
         * 旧文件优先
         */
        const val ORDER_OLD_FIRST = 1

        /**
         * 大文件优先
         */
        const val ORDER_LARGE_FIRST = 2

        /**
         * 小文件优先
         */
        const val ORDER_SMALL_FIRST = 3

        /**
         * 文件名称正序
         */
        const val ORDER_NAME_ASC = 4

        /**
         * 文件名称倒序
         */
        const val ORDER_NAME_DESC = 5

        const val ORDER_NAME_KEY = "fileOrder"
    }

    /**
     * 排序选项
     */
    val orderOptions = arrayListOf(
        "新文件优先" to ORDER_NEW_FIRST,// 默认排序项
        "旧文件优先" to ORDER_OLD_FIRST,
        "大文件优先" to ORDER_LARGE_FIRST,
        "小文件优先" to ORDER_SMALL_FIRST,
        "文件名正序" to ORDER_NAME_ASC,
        "文件名倒序" to ORDER_NAME_DESC
    )

    /**
     * 当前排序项
     */
    private val selectedOrderData =
        MutableLiveData(MmkvStore.getIntIn("main", "key_file_order", ORDER_NEW_FIRST))

    /**
     * Falls back to new-first only while the LiveData holds null. A stored id outside 0..5 is
     * returned as is and later handled by the else branch of sortFiles.
     */
    fun getCurrentOrder() = selectedOrderData.value ?: ORDER_NEW_FIRST

    fun getSelectedOrder(): LiveData<Int> = selectedOrderData

    /**
     * 文件排序(默认按记录时间倒序)
     */
    fun sortFiles(
        list: List<FilePickData>?,
        orderId: Int = getCurrentOrder()
    ): List<FilePickData>? {
        // Any id not matched here sorts by updated time, newest first; this covers ORDER_NEW_FIRST
        // and unknown values such as 9. The default argument is read at call time, so a caller
        // that omits orderId gets the order set most recently.
        return when (orderId) {
            ORDER_OLD_FIRST -> sortByTimeAsc(list)
            ORDER_LARGE_FIRST -> sortBySizeDesc(list)
            ORDER_SMALL_FIRST -> sortBySizeAsc(list)
            ORDER_NAME_ASC -> sortByNameAsc(list)
            ORDER_NAME_DESC -> sortByNameDesc(list)
            else -> sortByTimeDesc(list)
        }
    }

    /**
     * All six helpers return null rather than an empty list for null or empty input, so callers
     * must handle null. sortedWith leaves the input untouched and is stable, so items with equal
     * keys keep their input order.
     */
    fun sortByTimeDesc(list: List<FilePickData>?): List<FilePickData>? {
        if (list.isNullOrEmpty()) {
            return null
        }
        return list.sortedWith(UpdatedTimeDescComparator())
    }

    fun sortByTimeAsc(list: List<FilePickData>?): List<FilePickData>? {
        if (list.isNullOrEmpty()) {
            return null
        }
        return list.sortedWith(UpdatedTimeAscComparator())
    }

    fun sortByNameAsc(list: List<FilePickData>?): List<FilePickData>? {
        if (list.isNullOrEmpty()) {
            return null
        }
        return list.sortedWith(FileNameAscComparator())
    }

    fun sortByNameDesc(list: List<FilePickData>?): List<FilePickData>? {
        if (list.isNullOrEmpty()) {
            return null
        }
        return list.sortedWith(FileNameDescComparator())
    }

    fun sortBySizeAsc(list: List<FilePickData>?): List<FilePickData>? {
        if (list.isNullOrEmpty()) {
            return null
        }
        return list.sortedWith(FileSizeAscComparator())
    }

    fun sortBySizeDesc(list: List<FilePickData>?): List<FilePickData>? {
        if (list.isNullOrEmpty()) {
            return null
        }
        return list.sortedWith(FileSizeDescComparator())
    }

    /**
     * 记录时间递增排序
     */
    class UpdatedTimeAscComparator : Comparator<FilePickData> {
        override fun compare(o1: FilePickData, o2: FilePickData): Int {
            // compareValues ranks null below any value, so ascending comparators put null keys
            // first. The descending ones swap the arguments: times 5 and 9 compare as
            // compareValues(9, 5) > 0, which puts 9 first and nulls last.
            return compareValues(o1.updatedTime, o2.updatedTime)
        }
    }

    /**
     * 记录时间递减排序
     */
    class UpdatedTimeDescComparator : Comparator<FilePickData> {
        override fun compare(o1: FilePickData, o2: FilePickData): Int {
            return compareValues(o2.updatedTime, o1.updatedTime)
        }
    }

    /**
     * 文件名称递增排序
     */
    class FileNameAscComparator : Comparator<FilePickData> {
        override fun compare(o1: FilePickData, o2: FilePickData): Int {
            return compareValues(o1.fileName, o2.fileName)
        }
    }

    /**
     * 文件名称递减排序
     */
    class FileNameDescComparator : Comparator<FilePickData> {
        override fun compare(o1: FilePickData, o2: FilePickData): Int {
            return compareValues(o2.fileName, o1.fileName)
        }
    }

    /**
     * 文件大小递增排序
     */
    class FileSizeAscComparator : Comparator<FilePickData> {
        override fun compare(o1: FilePickData, o2: FilePickData): Int {
            return compareValues(o1.fileSize, o2.fileSize)
        }
    }

    /**
     * 文件大小递减排序
     */
    class FileSizeDescComparator : Comparator<FilePickData> {
        override fun compare(o1: FilePickData, o2: FilePickData): Int {
            return compareValues(o2.fileSize, o1.fileSize)
        }
    }

    /**
     * Hook called at the end of setOrder, after the new id is stored and persisted; it does
     * nothing here.
     */
    open fun onOrderChanged(order: Int) {

    }

    /**
     * Uses value= rather than postValue, so it must run on the main thread. Observers see the new
     * id before it is written to storage and before onOrderChanged runs.
     */
    fun setOrder(order: Int) {
        selectedOrderData.value = order
        MmkvStore.putInt("main", "key_file_order", order)
        onOrderChanged(order)
    }
}
