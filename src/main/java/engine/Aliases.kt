package engine

typealias MessageRouter = app.engine.EngineMessenger
