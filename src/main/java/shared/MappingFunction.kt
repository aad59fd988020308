package shared

import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import workflow.StepHandler
import workflow.WorkflowStep

/** Maps each event onto the stream that [handler] gives for [step]. */
class MappingFunction(val handler: Any, val step: WorkflowStep, val kind: Int) : Function<Any, ObservableSource<*>> {
    override fun apply(event: Any): ObservableSource<*> = (handler as StepHandler).handle(step, event)
}
