package app.target

/** The option keys naming a use case's target. */
object TargetOptions {
    @JvmField
    val TARGET_CLASS: Any = "target.class"

    @JvmField
    val TARGET_NAME: Any = "target.name"
}
