package app.internal

import androidx.work.impl.WorkDatabase_Impl

/** A shared statement on the work-tag table in [database]. */
class SqlStatement(val database: WorkDatabase_Impl, val kind: Int)
