package functions

typealias Mapper = functional.Mapper
