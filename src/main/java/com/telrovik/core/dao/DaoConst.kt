/*
 * Names the Room database file and the records table.
 */
package com.telrovik.core.dao

public interface DaoConst {
    public companion object {
        // 数据库文件名称
        public const val DB_NAME_RECORDS = "record"

        //数据库表名
        public const val TABLE_NAME_RECORDS = "records"
    }
}
