package dart

typealias DartMessageExecutor = app.engine.DartMessenger
