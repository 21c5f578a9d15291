/*
 * Room database holding the records table, at version 1, and exposing its DAO.
 */
package com.telrovik.core.dao

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [RecordEntity::class], version = 1) // entity中的类也是Room DB的表
public abstract class AppDatabase : RoomDatabase() {
    abstract fun getRecordDao(): RecordDao
}
