package progress

/** Progress that only moves forward; [level] orders active states. */
sealed class ProgressState(val level: Int)

object PendingState : ProgressState(0)

object IdleState : ProgressState(0)

data class ActiveState(val step: Int) : ProgressState(step)

object DoneState : ProgressState(Int.MAX_VALUE)
