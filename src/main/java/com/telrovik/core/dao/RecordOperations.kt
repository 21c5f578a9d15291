/*
 * Wraps the record DAO with helpers that stamp times, skip excluded types and keep files on disk
 * in step with each record's stored paths. Database helpers get the DAO from DbHelper and skip the
 * database step when it is missing, so DbHelper.init must run first.
 */
package com.telrovik.core.dao

import com.lib.base.util.DateUtils
import com.lib.base.util.FileTypes
import com.lib.base.util.FileUtils
import com.telrovik.constants.RecordProgress

/**
 * Example: [a, b] gives "a|b", and ["", b] gives "b", since a separator is added only after
 * non-empty output.
 */
public fun joinWithPipe(list: List<String>?): String {
    if (list.isNullOrEmpty()) return ""
    val stringBuilder = StringBuilder()
    for (value in list) {
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.append("|")
        }
        stringBuilder.append(value)
    }
    return stringBuilder.toString()
}

public fun splitByPipe(s: String?): List<String> {
    if (s.isNullOrEmpty()) return ArrayList()
    if (!s.contains("|")) return listOf(s)
    // Example: "a||" splits to [a, "", ""], while null or empty input gives an empty list.
    return s.split("|")
}

/**
 * A null feature name yields only the yyyyMMdd_HHmmss timestamp.
 */
public fun buildTimestampedName(featureName: String?): String {
    return (featureName ?: "") + DateUtils.formatDateTime(
        System.currentTimeMillis(), "yyyyMMdd_HHmmss"
    )
}

public fun queryEntityById(id: Long): RecordEntity? {
    if (id < 0) return null
    return DbHelper.instance.getRecordDao()?.queryById(id)
}

/**
 * 不能被添加的数据
 */
private val excludedTypes = arrayOf("QUESTION_SEARCH")

public fun insertEntity(entity: RecordEntity) {
    // Excluded types are never stored, and the entity's id stays unchanged.
    if (entity.type in excludedTypes) return
    val recordDao = DbHelper.instance.getRecordDao()
    if (recordDao != null) {
        val currentTimeMillis = System.currentTimeMillis()
        entity.createTime = currentTimeMillis
        entity.updateTime = currentTimeMillis
        // Keeping the returned rowid lets later update and delete calls find this row.
        entity.id = recordDao.add(entity)
    }
}

public fun updateEntity(entity: RecordEntity) {
    // Update matches by primary key, so an entity with id 0 changes no row.
    if (entity.type in excludedTypes) return
    val recordDao = DbHelper.instance.getRecordDao()
    if (recordDao != null) {
        entity.updateTime = System.currentTimeMillis()
        recordDao.update(entity)
    }
}

public fun deleteEntity(entity: RecordEntity) {
    // Unlike insert and update, deletion does not check excluded types.
    DbHelper.instance.getRecordDao()?.delete(entity)
}

public fun deleteEntities(list: List<RecordEntity>) {
    DbHelper.instance.getRecordDao()?.deleteItems(list)
}

public fun renameEntity(entity: RecordEntity?, newName: String) {
    if (entity == null) return
    entity.title = newName
    // Only one audio file is renamed, resPath before srcPath, and the title changes either way.
    if (FileTypes.isAudioFile(entity.resPath)) entity.resPath = FileUtils.renameFile(entity.resPath, newName)
    else if (FileTypes.isAudioFile(entity.srcPath)) entity.srcPath = FileUtils.renameFile(entity.srcPath, newName)
    updateEntity(entity)
}

public fun updateResPath(entity: RecordEntity?, path: String?) {
    if (entity == null) return
    if (entity.type in excludedTypes) return
    // The old file is removed whenever the path differs, before the new path is stored.
    if (entity.resPath != path) {
        FileUtils.deleteFilePath(entity.resPath)
    }
    if (!path.isNullOrEmpty()) {
        entity.resPath = path
        entity.progress = RecordProgress.P_FINISHED
    }
    updateEntity(entity)
}

public fun updateDataPath(entity: RecordEntity?, path: String?) {
    if (entity == null) return
    if (entity.type in excludedTypes) return
    if (entity.dataPath != path) {
        FileUtils.deleteFilePath(entity.dataPath)
    }
    if (!path.isNullOrEmpty()) {
        entity.dataPath = path
    }
    updateEntity(entity)
}

public fun updateSrcPath(entity: RecordEntity?, path: String?, deleteLast: Boolean = true) {
    if (entity == null) return
    if (entity.type in excludedTypes) return
    // Setting deleteLast to false keeps the old source file on disk while the new path is stored.
    if (deleteLast && entity.srcPath != path) {
        FileUtils.deleteFilePath(entity.srcPath)
    }
    if (!path.isNullOrEmpty()) {
        entity.srcPath = path
    }
    updateEntity(entity)
}

public fun updateSrcPathAndProgress(
    entity: RecordEntity?, path: String?,
    @RecordProgress progress: Int, deleteLast: Boolean = true
) {
    if (entity == null) return
    if (entity.type in excludedTypes) return
    if (deleteLast && entity.srcPath != path) {
        FileUtils.deleteFilePath(entity.srcPath)
    }
    // Progress changes only with a non-empty path; otherwise just updateTime is refreshed.
    if (!path.isNullOrEmpty()) {
        entity.srcPath = path
        entity.progress = progress
    }
    updateEntity(entity)
}
