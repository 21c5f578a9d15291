/*
 * Defines one row of the records table, which can also travel between Android components as a
 * Parcelable. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them, so adding or moving a field means changing both. Nullable numbers use writeValue and
 * readValue so nulls survive the round trip, while id is written as a plain long.
 */
package com.telrovik.core.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telrovik.constants.RecordProgress

/**
 * An id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "records")
public class RecordEntity(
    //主键自增长
    @PrimaryKey(autoGenerate = true)
    public var id: Long = 0,
    public var title: String? = null,
    public var type: String? = null,
    public var funcName: String? = null,
    public var groupType: String? = null,
    public var groupName: String? = null, // 将内部多个内容用 '|' 进行拼接 和查询条件用法一致
    public var statisticsType: String? = null, // 统计使用
    public var srcPath: String? = null,
    public var resPath: String? = null,
    public var dataPath: String? = null,
    @RecordProgress
    public var progress: Int? = 0, // 进度
    public var taskId: String? = null,
    public var createTime: Long? = 0, // 毫秒时间戳
    public var updateTime: Long? = 0, // 毫秒时间戳
) : Parcelable {

    /**
     * The as? casts yield null rather than throwing if a value of another type is read.
     */
    public constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(funcName)
        parcel.writeString(groupType)
        parcel.writeString(groupName)
        parcel.writeString(statisticsType)
        parcel.writeString(srcPath)
        parcel.writeString(resPath)
        parcel.writeString(dataPath)
        // writeValue stores a type tag, so null and non-null values read back alike.
        parcel.writeValue(progress)
        parcel.writeString(taskId)
        parcel.writeValue(createTime)
        parcel.writeValue(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this Creator by the name CREATOR to rebuild entities from a parcel.
     */
    public companion object CREATOR : Parcelable.Creator<RecordEntity> {
        override fun createFromParcel(parcel: Parcel): RecordEntity {
            return RecordEntity(parcel)
        }

        override fun newArray(size: Int): Array<RecordEntity?> {
            return arrayOfNulls(size)
        }
    }
}
