package app.mapping

typealias Mapper = functional.Mapper
