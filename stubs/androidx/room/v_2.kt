package androidx.room

import android.database.sqlite.SQLiteProgram

/** Stands for Room's pooled query (shrunk name): an SQL string and its bound arguments. */
class v_2 private constructor(val sql: String, argCount: Int) {
    private val args = arrayOfNulls<String>(argCount)

    /** Binds [value] to the 1-based [index]. */
    fun O(index: Int, value: String) {
        args[index - 1] = value
    }

    /** Binds SQL NULL to the 1-based [index]. */
    fun h0(index: Int) {
        args[index - 1] = null
    }

    /** Releases the query; its arguments are cleared. */
    fun i() {
        args.fill(null)
    }

    fun bindTo(program: SQLiteProgram) {
        args.forEachIndexed { i, v -> if (v == null) program.bindNull(i + 1) else program.bindString(i + 1, v) }
    }

    companion object {
        @JvmStatic
        fun a(argCount: Int, sql: String): v_2 = v_2(sql, argCount)
    }
}
