package androidx.work.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/** Stands for WorkManager's generated database: a real SQLite file holding the worktag table. */
class WorkDatabase_Impl(context: Context) : WorkDatabase() {
    val database: SQLiteDatabase = context.openOrCreateDatabase("androidx.work.workdb", 0, null)

    init {
        database.execSQL("CREATE TABLE IF NOT EXISTS worktag (tag TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY(tag, work_spec_id))")
    }

    /** Room refuses a blocking query inside a suspending transaction; none exist here. */
    fun assertNotSuspendingTransaction() {
    }
}
