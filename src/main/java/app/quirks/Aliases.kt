package app.quirks

typealias QuirkSet = quirks.QuirkSet
