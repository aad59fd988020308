package app.tasks

typealias TaskSource = tasks.TaskSource
