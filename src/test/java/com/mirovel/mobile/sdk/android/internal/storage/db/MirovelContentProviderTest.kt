/*
 * Drives the provider through the real content resolver under Robolectric, covering insert, bulk
 * insert, query, update, delete, MIME types and shutdown on one records uri. The init block
 * configures the provider and registers an observer that counts change notifications on that uri,
 * so tests check both returned counts and how many notifications each call sent.
 */
package com.mirovel.mobile.sdk.android.internal.storage.db

import android.content.ContentValues
import android.database.ContentObserver
import android.database.SQLException
import android.database.sqlite.SQLiteCursor
import android.net.Uri
import mapping.UriMapper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MirovelContentProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    private val records = Uri.parse("content://nl.calbeto.app.mirovel/records")
    private val bad = ContentValues().apply { put("unknown", 1) }
    private var changes = 0

    init {
        // Runs in init, ahead of every resolver call the tests make.
        MirovelContentProvider.configure("mirovel.db", "secret", UriMapper())
        // Passing true also counts notifications for descendant uris such as records/1.
        resolver.registerContentObserver(records, true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) { changes++ }
        })
    }

    private fun row(name: String, value: String = "v") =
        ContentValues().apply { put("name", name); put("value", value) }

    private fun names(value: String) =
        resolver.query(records, arrayOf("name"), "value = ?", arrayOf(value), "name DESC")!!.use {
            // The cursor starts before the first row, so each moveToNext moves to the row read
            // next.
            List(it.count) { _ -> it.moveToNext(); it.getString(0) }
        }

    @Test
    fun insert() {
        // The returned uri is the table uri with the new row id appended, 1 for the first row.
        assertEquals(Uri.withAppendedPath(records, "1"), resolver.insert(records, row("a")))
        assertTrue(context.getDatabasePath("mirovel.db").exists())
        assertThrows(SQLException::class.java) { resolver.insert(records, bad) }
    }

    @Test
    fun bulkInsert() {
        assertEquals(0, resolver.bulkInsert(records, arrayOf()))
        // An empty batch sends no notification.
        assertEquals(0, changes)
        // Both rows count even though they share name a; only the later value w remains, and the
        // batch sends a single notification.
        assertEquals(2, resolver.bulkInsert(records, arrayOf(row("a"), row("a", "w"))))
        assertEquals(1, changes)
        assertEquals(listOf("a"), names("w"))
        // The bad row fails the whole batch, so row b is not kept either and names("v") stays
        // empty.
        assertThrows(SQLException::class.java) { resolver.bulkInsert(records, arrayOf(row("b"), bad)) }
        assertTrue(names("v").isEmpty())
    }

    @Test
    fun query() {
        resolver.bulkInsert(records, arrayOf(row("a"), row("b"), row("c", "w")))
        // Only a and b have value v, and they come back in name DESC order.
        assertEquals(listOf("b", "a"), names("v"))
        resolver.query(records, null, null, null, null)!!.use { assertEquals(records, it.notificationUri) }
    }

    @Test
    fun updateAndDelete() {
        resolver.insert(records, row("a"))
        assertEquals(0, resolver.update(records, row("b"), "name = ?", arrayOf("x")))
        assertEquals(0, resolver.delete(records, "name = ?", arrayOf("x")))
        // Calls that match no row send nothing, so the one notification comes from the insert.
        assertEquals(1, changes)
        assertEquals(1, resolver.update(records, row("b"), "name = ?", arrayOf("a")))
        assertEquals(1, resolver.delete(records, "name = ?", arrayOf("b")))
        // The update and the delete each matched one row and each added one notification.
        assertEquals(3, changes)
    }

    @Test
    fun getType() {
        val type = "/vnd.nl.calbeto.app.mirovel.records"
        assertEquals("vnd.android.cursor.dir$type", resolver.getType(records))
        // A numeric last segment turns dir into item.
        assertEquals("vnd.android.cursor.item$type", resolver.getType(Uri.withAppendedPath(records, "5")))
    }

    @Test
    fun shutdown() {
        val database = (resolver.query(records, null, null, null, null) as SQLiteCursor).database
        resolver.acquireContentProviderClient(records)!!.localContentProvider!!.shutdown()
        // Shutdown must close the database that the earlier query's cursor was reading.
        assertFalse(database.isOpen)
    }
}
