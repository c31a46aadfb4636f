// Stand-in for the maker's unpublished LitePal module (com.example.litepal.withKotlin): opens the SDK's local SQLite database.
package com.example.litepal.withKotlin

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.Utils

object LitePal {
    private var helper: SQLiteOpenHelper? = null

    /** Opens (creating if needed) the database "litepal.db" of the running app. */
    @JvmStatic
    fun initialize() {
        helper?.close()
        helper = object : SQLiteOpenHelper(Utils.getApp(), "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    /** The database; tables are created by their users. */
    @JvmStatic
    fun getDatabase(): SQLiteDatabase {
        if (helper == null) initialize()
        return helper!!.writableDatabase
    }
}
