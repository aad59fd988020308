package com.onfido.workflow;

/** Stands for the ID-capture SDK's workflow configuration: the run it starts. A Java getter, read as a property and as a call. */
public class WorkflowConfig {
    private final String workflowRunId;

    public WorkflowConfig(String workflowRunId) {
        this.workflowRunId = workflowRunId;
    }

    public String getWorkflowRunId() {
        return workflowRunId;
    }
}
