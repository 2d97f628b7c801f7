/*
 * Opens the named database through SQLCipher's open helper at version 1, passing key as the
 * password; onCreate builds the records table on first open.
 */
package com.mirovel.mobile.sdk.android.internal.storage.db

import android.content.Context
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteOpenHelper

/** Opens the provider's database under [name], encrypted with [key]. */
class DatabaseHelper(context: Context?, name: String?, key: String) :
    SQLiteOpenHelper(context, name, key, null, 1, 0, null, null, false) {

    override fun onCreate(db: SQLiteDatabase) {
        // name is UNIQUE, so at most one row holds each name.
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY, name TEXT UNIQUE, value TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
