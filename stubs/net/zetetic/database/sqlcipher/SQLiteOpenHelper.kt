/*
 * Stand-in for SQLCipher, whose native library loads on Android devices alone: it hands on to
 * Android's own SQLite and does not encrypt.
 */
package net.zetetic.database.sqlcipher

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase.CursorFactory

typealias SQLiteDatabase = android.database.sqlite.SQLiteDatabase

interface SQLiteDatabaseHook

abstract class SQLiteOpenHelper(
    context: Context?, name: String?, password: String, factory: CursorFactory?, version: Int,
    minimumSupportedVersion: Int, errorHandler: DatabaseErrorHandler?, hook: SQLiteDatabaseHook?,
    enableWriteAheadLogging: Boolean
) : android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, minimumSupportedVersion, errorHandler) {
    init {
        setWriteAheadLoggingEnabled(enableWriteAheadLogging)
    }
}
