/*
 * Keeps an in-memory list of record items and a list of per-group counts, rebuilds both from the
 * record DAO on an IO coroutine, and publishes them to observers through two LiveData streams.
 * Each delete or rename first writes through the DAO helpers and then calls reloadData, which
 * clears and refills both lists, posts copies, and then queries the server for records still
 * waiting on a task. Task results come back through TaskSyncCallback into applyTaskItem. That
 * method either starts a download through MStorage, whose callback marks the record finished, or
 * marks the record failed. The items list is also the lock object for the reload and group-query
 * paths.
 */
package com.telrovik.core.ui.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lib.base.util.FileUtils
import com.lib.base.util.isValidUrl
import com.lib.http.RequestCallback
import com.telrovik.constants.RecordProgress
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.RecordTaskItem
import com.telrovik.core.bean.RecordTasksData
import com.telrovik.core.bean.RecordTasksRequestData
import com.telrovik.core.dao.DbHelper
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.deleteEntities
import com.telrovik.core.dao.deleteEntity
import com.telrovik.core.dao.renameEntity
import com.telrovik.core.dao.updateEntity
import com.telrovik.core.storage.MStorage
import com.telrovik.core.storage.getResultFilePath
import app.feature.data.DocumentGroup
import app.feature.data.DocumentItem
import app.feature.data.resolveIcon
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DocumentViewModel : ViewModel() {

    /**
     * Both lists are changed only inside synchronized(items) in reloadData, and queryByGroup reads
     * them under the same lock.
     */
    private val items = arrayListOf<DocumentItem>()
    private val groups = arrayListOf<DocumentGroup>()

    /**
     * Both streams start with empty lists, so observers receive an empty list before the first
     * reload finishes.
     */
    private val itemsLiveData = MutableLiveData<List<DocumentItem>>(arrayListOf())

    private val groupsLiveData = MutableLiveData<List<DocumentGroup>>(arrayListOf())

    fun getGroupsLiveData(): LiveData<List<DocumentGroup>> = groupsLiveData

    fun getItemsLiveData(): LiveData<List<DocumentItem>> = itemsLiveData

    /**
     * Empty defaults mean no filter in filterItems, so reloadData() publishes every record. If the
     * DAO or its query result is null, empty lists are posted and syncPendingTasks returns at
     * once.
     */
    fun reloadData(searchText: String = "", groupName: String = "") {
        viewModelScope.launch(Dispatchers.IO) {
            synchronized(items) {
            items.clear()
            groups.clear()
            val dao = DbHelper.instance.getRecordDao()
            val allData = dao?.queryAll()
            allData?.forEach {
                items.add(DocumentItem(it))
                // Builds the group list in the same pass as the items, so the group counts reflect
                // every stored record and ignore the search filter.
                upsertGroup(it.groupType, it.groupName, groups)
            }
            // Posts copies of the groups and items lists. A later reload clears and refills only
            // the original instances.
            groupsLiveData.postValue(ArrayList(groups))
            itemsLiveData.postValue(ArrayList(filterItems(searchText, groupName)))
            // Runs inside the lock and receives every row, not just the pending ones.
            syncPendingTasks(allData)
            }
        }
    }

    /**
     * Filters the cached items without reading the database again. Matching ignores case, so
     * searchText "Rep" matches the title "monthly report". Unlike filterItems, an empty groupName
     * here matches only items whose groupName equals "".
     */
    fun queryByGroup(searchText: String, groupName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val matched = arrayListOf<DocumentItem>()
            synchronized(items) {
            items.forEach {
                if (it.data?.groupName == groupName &&
                    (searchText.isEmpty()
                            || (it.data?.title?.lowercase()?.contains(searchText.lowercase()) == true))
                ) {
                    matched.add(it)
                }
            }
            groupsLiveData.postValue(ArrayList(groups))
            // matched is a fresh list, so it is posted without wrapping it in a copy.
            itemsLiveData.postValue(matched)
            }
        }
    }

    fun deleteItem(searchText: String, groupName: String, item: RecordEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            deleteEntity(item)
            // reloadData is called only after deleteEntity returns, and it launches its own
            // coroutine.
            reloadData(searchText, groupName)
        }
    }

    fun deleteItems(searchText: String, groupName: String, list: List<DocumentItem>?) {
        // A null or empty list returns before any coroutine is launched.
        if (list.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val all: ArrayList<RecordEntity> = arrayListOf()
            list.forEach {
                // Items whose data is null are skipped and never passed to deleteEntities.
                it.data?.let { entity -> all.add(entity) }
            }
            deleteEntities(all)
            reloadData(searchText, groupName)
        }
    }

    fun deleteGroups(list: List<DocumentGroup>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val dao = DbHelper.instance.getRecordDao()
            // Groups with a null name are dropped by mapNotNull before the DAO call.
            dao?.deleteByGroupNames(
                list.mapNotNull { it.name }
            )
            // Called with no filters, so all remaining records are shown afterwards.
            reloadData()
        }
    }

    /**
     * 更新组的数量
     */
    private fun upsertGroup(
        groupType: String?, groupName: String?,
        groups: MutableList<DocumentGroup>
    ) {
        // Every group whose name equals groupName is incremented. If none matches, a new group is
        // appended, and a null groupName is stored as "".
        var group: DocumentGroup? = null
        groups.forEach {
            if (groupName == it.name) {
                it.incrementCount()
                group = it
            }
        }
        if (group == null) {
            groups.add(
                DocumentGroup(
                    name = groupName ?: "",
                    iconResId = resolveIcon(groupType, groupName)
                )
            )
        }
    }

    /**
     * 减少组的数量，数量为 0 时移除该组
     */
    private fun decreaseGroup(groupName: String?, groups: MutableList<DocumentGroup>) {
        if (groups.isEmpty()) {
            return
        }
        var group: DocumentGroup? = null
        groups.forEach {
            if (it.name == groupName) {
                it.decrementCount()
                group = it
            }
        }
        // If no group matched, group stays null, so remove(null) runs and leaves the list
        // unchanged. A group at count 1 drops to 0 and is removed.
        if ((group?.count ?: 0) <= 0) {
            groups.remove(group)
        }
    }

    /**
     * Returns the count of the first group with that name, or 0 if there is none.
     */
    private fun groupCount(name: String?, groups: List<DocumentGroup>): Int {
        if (groups.isEmpty()) {
            return 0
        }
        groups.forEach {
            if (it.name == name) {
                return it.count
            }
        }
        return 0
    }

    private fun filterItems(searchText: String, currentGroup: String): List<DocumentItem> {
        // Returns the live items list itself. reloadData copies it before posting.
        if (searchText.isEmpty() && currentGroup.isEmpty()) return items
        if (items.isEmpty()) return items
        val results = mutableListOf<DocumentItem>()
        for (item in items) {
            // With an empty searchText, contains("") is true for any non-null title. So with group
            // "Work", an item titled "a" in "Work" matches, but an item with a null title does
            // not.
            val matchKeyword = item.data?.title?.lowercase()?.contains(searchText.lowercase()) == true
            val matchGroup = currentGroup.isEmpty() || currentGroup == item.data?.groupName
            if (matchKeyword && matchGroup) {
                results.add(item)
            }
        }
        return results
    }

    fun updateItem(searchText: String, groupName: String, item: RecordEntity,
        newName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            renameEntity(item, newName)
            reloadData(searchText, groupName)
        }
    }

    /**
     * Ignores a null or empty task list. For each task with a non-empty taskId, it applies only
     * the first record in list that is still P_WAIT_QUERY and has that taskId.
     */
    class TaskSyncCallback(
        private val list: List<RecordEntity>,
        private val model: DocumentViewModel
    ) : RequestCallback<RecordTasksData?> {
        override fun onSuccess(data: RecordTasksData?) {
            if (data?.tasks.isNullOrEmpty()) {
                return
            }
            data?.tasks?.forEach { item ->
                if (item.taskId.isNullOrEmpty()) {
                    return@forEach
                }
                val matched: ArrayList<RecordEntity> = arrayListOf()
                list.forEach {
                    if (it.progress == RecordProgress.P_WAIT_QUERY && it.taskId == item.taskId) {
                        matched.add(it)
                    }
                }
                if (matched.isEmpty()) {
                    return@forEach
                }
                model.applyTaskItem(item, matched[0])
            }
        }
    }

    /**
     * Each outcome is persisted with updateEntity. Success stores the downloaded path and marks
     * the record finished. Failure clears resPath and marks it failed.
     */
    class ItemStorageCallback constructor(
        private val entity: RecordEntity
    ) : MStorage.IStorageCallback<String> {
        override fun onSuccess(data: String) {
            entity.progress = RecordProgress.P_FINISHED
            entity.resPath = data
            updateEntity(entity)
        }

        override fun onFailed() {
            super.onFailed()
            entity.progress = RecordProgress.P_TASK_FAILED
            entity.resPath = null
            updateEntity(entity)
        }
    }

    private fun applyTaskItem(item: RecordTaskItem, rec: RecordEntity) {
        // For status 2 with an invalid result URL, and for any status other than 2 or 3, the
        // record is left unchanged.
        when (item.status) {
            2 -> {
                if (item.result.isValidUrl()) {
                    // Uses a timestamped name built from funcName when the title is null. The
                    // extension taken from the result URL is appended directly to that name.
                    val title = rec.title ?: buildTimestampedName(rec.funcName)
                    val dfp = getResultFilePath(title + FileUtils.getFileExtension(item.result))
                    MStorage.download(item.result!!, dfp, ItemStorageCallback(rec))
                }
            }

            3 -> {
                rec.progress = RecordProgress.P_TASK_FAILED
                rec.resPath = null
                updateEntity(rec)
            }
        }
    }

    private fun syncPendingTasks(list: List<RecordEntity>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        // Only waiting records are queried. Records without a taskId are dropped by mapNotNull,
        // and an empty id list sends no request.
        val pendingList = list.filter { it.progress == RecordProgress.P_WAIT_QUERY }
        val taskIds: ArrayList<String> = pendingList.mapNotNull {
            it.taskId
        } as ArrayList<String>
        if (taskIds.isEmpty()) {
            return
        }
        val request = RecordTasksRequestData(taskIds)
        // Passes the full list, not pendingList, and TaskSyncCallback filters it again by
        // progress.
        RecordApi.queryRecordTasks(request, TaskSyncCallback(list, this@DocumentViewModel))
    }

}
