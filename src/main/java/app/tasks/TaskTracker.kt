package app.tasks

/** Tracks the tasks of a worker. */
class TaskTracker
