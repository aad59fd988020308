package app.input

import io.flutter.plugin.editing.j_2

/** The text-input client: its id and where its input goes. */
class ClientInfo(val id: Int, val kind: Int, val type: j_2)
