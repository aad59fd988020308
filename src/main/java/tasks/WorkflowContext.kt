package tasks

import com.onfido.workflow.WorkflowConfig

/** What a workflow run maps its tasks with: the mapper, the applicant and the run's config. */
class WorkflowContext(val taskMapper: TaskMapper, val applicantId: String, val workflowConfig: WorkflowConfig)
