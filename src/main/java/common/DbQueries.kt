package common

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.v_2
import androidx.work.impl.WorkDatabase_Impl

object DbQueries {
    /** Runs [query] on [database] with its bound arguments and returns the live cursor. */
    @JvmStatic
    fun query(database: WorkDatabase_Impl, query: v_2): Cursor =
        database.database.rawQueryWithFactory(
            SQLiteDatabase.CursorFactory { _, driver, table, program ->
                query.bindTo(program)
                SQLiteCursor(driver, table, program)
            },
            query.sql,
            null,
            "",
        )
}
