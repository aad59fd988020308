package app.textinput

/** The text being edited, its selection and its composing range (-1 when there is none). */
class EditingState(
    val text: CharSequence,
    val selectionStart: Int,
    val selectionEnd: Int,
    val composingStart: Int = -1,
    val composingEnd: Int = -1,
)

/** A text-input client's configuration; [stateHolder] is its autofill entry, if any. */
class TextInputConfig(val stateHolder: Autofill?)

/** An autofill entry and the editing [state] that it starts with. */
class Autofill(val state: EditingState?)
