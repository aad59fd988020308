package com.onfido.workflow

/** Stands for the ID-capture SDK's workflow entry point; only its failures are used. */
interface OnfidoWorkflow {
    sealed class WorkflowException(message: String) : Exception(message) {
        class WorkflowUnknownException(message: String) : WorkflowException(message)

        class WorkflowAbandonedException(message: String) : WorkflowException(message)
    }
}
