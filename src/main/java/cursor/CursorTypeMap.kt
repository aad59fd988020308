package cursor

/** Cursor name to system pointer type. */
class CursorTypeMap : HashMap<String, Int>()
