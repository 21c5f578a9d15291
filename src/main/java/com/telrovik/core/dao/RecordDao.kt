/*
 * Declares synchronous Room reads and writes on the records table.
 */
package com.telrovik.core.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
public interface RecordDao {
    /**
     * REPLACE overwrites a row with the same id; the returned rowid is the new key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun add(data: RecordEntity): Long

    @Delete
    public fun delete(item: RecordEntity)

    @Delete
    public fun deleteItems(list: List<RecordEntity>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public fun update(item: RecordEntity)

    /**
     * Matches whole groupName values, so a pipe-joined name must be passed exactly.
     */
    @Query("DELETE FROM records WHERE groupName IN (:groupNames)")
    public fun deleteByGroupNames(groupNames: List<String>)

    /**
     * Only the 200 newest rows by createTime are returned.
     */
    @Query("SELECT * FROM records ORDER BY createTime DESC LIMIT 200")
    public fun queryAll(): List<RecordEntity>?

    @Query("SELECT * FROM records WHERE id=:id ORDER BY createTime DESC LIMIT 1")
    public fun queryById(id: Long): RecordEntity?
}
