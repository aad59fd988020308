package app.internal

import androidx.work.impl.WorkDatabase_Impl

/** The insert adapter of the work-tag table in [database]. */
class EntityAdapter(val database: WorkDatabase_Impl, val kind: Int)
