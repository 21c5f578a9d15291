/*
 * Keeps one process-wide Room database: init builds it, getRecordDao hands out its DAO and close
 * releases it.
 */
package com.telrovik.core.dao

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

public class DbHelper private constructor() {

    public var database: AppDatabase? = null

    public companion object {
        public val instance: DbHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DbHelper() }
    }

    /**
     * 默认数据库构造
     */
    public fun init(context: Context) {
        val applicationContext = context.applicationContext
        // Main-thread queries are allowed so the synchronous DAO calls can run on the UI thread.
        val dbBuilder: RoomDatabase.Builder<AppDatabase> = Room.databaseBuilder(
            applicationContext, AppDatabase::class.java, DaoConst.DB_NAME_RECORDS
        ).allowMainThreadQueries()

        database = dbBuilder.build()
    }

    public fun getRecordDao(): RecordDao? {
        // Null before init and after close, which callers must handle.
        return database?.getRecordDao()
    }

    public fun close() {
        if (database != null) {
            database?.close()
            database = null
        }
    }
}
