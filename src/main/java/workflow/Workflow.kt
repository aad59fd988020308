package workflow

import io.reactivex.rxjava3.core.Observable

/** One step of a workflow. */
interface WorkflowStep

/** A step shown in the app itself. */
open class LocalStep(val name: String) : WorkflowStep

/** A step run as a task of the workflow service. */
open class WorkflowTaskStep(val taskId: String) : WorkflowStep

/** Runs [step] for [event] and gives the stream of what it produces. */
fun interface StepHandler {
    fun handle(step: WorkflowStep, event: Any?): Observable<*>
}
