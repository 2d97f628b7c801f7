/*
 * Exposes an SQLCipher-encrypted database through the Android ContentProvider interface, with the
 * configured UriMapper turning each request URI into a table name or a MIME type. configure must
 * run before any request, because the mapper and the key are lateinit statics and the
 * DatabaseHelper is built lazily from them on first database access. Writes notify observers of
 * the request URI only when rows changed, and query cursors watch that same URI.
 */
package com.mirovel.mobile.sdk.android.internal.storage.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.net.Uri
import mapping.UriMapper
import net.zetetic.database.sqlcipher.SQLiteDatabase

class MirovelContentProvider: ContentProvider() {
    companion object {

        private var databaseName:String? = null
        private lateinit var databaseKey: String
        private lateinit var uriMapper: UriMapper

        /**
         * The values are shared by the whole process, but a provider whose helper already exists
         * keeps the name and key it was built with.
         */
        @JvmStatic
        fun configure(name: String, key: String, mapper: UriMapper) {
            databaseName = name
            databaseKey = key
            uriMapper = mapper
        }
    }

    override fun onCreate(): Boolean {
        return true
    }

    private fun notifyUriChanged(uri: Uri) {
        resolver?.notifyChange(uri, null)
    }
    private val resolver get() = context?.contentResolver
    /**
     * If configure has not run, reading databaseKey here throws
     * UninitializedPropertyAccessException.
     */
    private val helper by lazy { DatabaseHelper(context, databaseName, databaseKey) }
    private val writableDatabase get() = helper.writableDatabase
    private val readableDatabase get() = helper.readableDatabase

    override fun bulkInsert(uri: Uri, valuesArray: Array<ContentValues>): Int {
        var count = 0
        val tableName = uriMapper.getTableName(uri)

        writableDatabase.apply {
            // All inserts commit together, and an exception ends the transaction without success,
            // which rolls back every row.
            beginTransaction()
            // CONFLICT_REPLACE overwrites rows with clashing keys, and a failed insert returns -1
            // without aborting. For example, three values with one failure give a count of 2.
            try { valuesArray.forEach { values ->
                if (insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                    count++
                }
            }
                setTransactionSuccessful()
            } finally { endTransaction() }
        }
        if (count > 0) notifyUriChanged(uri)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val tableName = uriMapper.getTableName(uri)

        return writableDatabase.delete(tableName, selection, selectionArgs).also { deletedCount ->
            if (deletedCount > 0) notifyUriChanged(uri)
        }
    }

    override fun getType(uri: Uri): String? {
        return uriMapper.getMimeType(uri)
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        val tableName = uriMapper.getTableName(uri)
        val id = writableDatabase.insert(tableName, null, contentValues)

        // For example, id 7 on a URI ending in items gives a URI ending in items/7, but observers
        // are notified on the base URI.
        if (id > 0) {
            val newUri = ContentUris.withAppendedId(uri, id)
            notifyUriChanged(uri)
            return newUri
        }
        throw SQLException("Failed to insert a row into $uri")
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val tableName = uriMapper.getTableName(uri)
        val cursor = readableDatabase.query(
            tableName,
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        )
        cursor.setNotificationUri(resolver, uri)
        return cursor

    }

    override fun shutdown() {
        // If the helper was never used, this first builds it and then closes it.
        helper.close()
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val tableName = uriMapper.getTableName(uri)
        return writableDatabase.update(tableName, values, selection, selectionArgs).also { count ->
           if (count > 0) {
               notifyUriChanged(uri)
           }
        }
    }
}
