/*
 * Stores RecordEntity rows through the DbHelper singleton, which is opened before each test and
 * closed after it. The tests use the top-level helpers insertEntity, queryEntityById and
 * updateEntity alongside the record DAO. They check a round trip with an update, that a
 * QUESTION_SEARCH record is not stored, and that deleting a group removes only rows whose group
 * name is exactly that group. A last test checks that a record keeps its fields through a Parcel.
 */
package com.telrovik.core.dao

import android.os.Parcel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecordStoreTest {

    @Before
    fun openDatabase() {
        DbHelper.instance.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun closeDatabase() {
        DbHelper.instance.close()
    }

    private fun record(title: String, type: String = "WORD", group: String = "文字识别") =
        RecordEntity(title = title, type = type, funcName = "文字识别", groupName = group, resPath = "/r/$title.txt", progress = 3)

    @Test
    fun savedRecordComesBackFromTheDatabase() {
        val saved = record("scan")
        // After the insert, saved.id identifies the stored row, which the lookup below relies on.
        insertEntity(saved)

        val read = queryEntityById(saved.id)!!
        assertEquals("scan", read.title)
        assertEquals("WORD", read.type)
        assertEquals("/r/scan.txt", read.resPath)
        assertEquals(3, read.progress)
        assertEquals(saved.createTime, read.createTime)

        read.title = "renamed"
        updateEntity(read)
        assertEquals("renamed", queryEntityById(saved.id)!!.title)
    }

    @Test
    fun searchesAreNotSavedAndGroupsDeleteWhole() {
        insertEntity(record("question", type = "QUESTION_SEARCH"))
        insertEntity(record("a", group = "A"))
        insertEntity(record("b", group = "A|B"))
        insertEntity(record("c", group = "B"))

        val dao = DbHelper.instance.getRecordDao()!!
        // Only three titles come back, because the QUESTION_SEARCH record was not stored.
        assertEquals(listOf("c", "b", "a"), dao.queryAll()!!.mapNotNull { it.title }.sortedDescending())
        dao.deleteByGroupNames(listOf("A"))
        // Only group A is deleted, and "A|B" stays, so the match is on the whole group name rather
        // than part of it.
        assertEquals(listOf("b", "c"), dao.queryAll()!!.mapNotNull { it.title }.sorted())
        // An unknown id returns null rather than throwing.
        assertNull(queryEntityById(-1))
    }

    @Test
    fun recordSurvivesAParcel() {
        val entity = record("p").apply { id = 7; taskId = "task-1"; createTime = 11; updateTime = null }
        val parcel = Parcel.obtain()
        entity.writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts at the first written field.
        parcel.setDataPosition(0)
        val copy = RecordEntity.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(7L, copy.id)
        assertEquals("task-1", copy.taskId)
        assertEquals(11L, copy.createTime)
        // A null updateTime stays null instead of turning into 0.
        assertNull(copy.updateTime)
    }
}
