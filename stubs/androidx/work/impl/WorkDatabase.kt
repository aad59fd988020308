package androidx.work.impl

/** Stands for WorkManager's Room database. */
abstract class WorkDatabase
