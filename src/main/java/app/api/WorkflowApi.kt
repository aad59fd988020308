package app.api

import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** The workflow service: builds the calls that load a workflow run. */
class WorkflowApi(private val client: OkHttpClient, private val baseUrl: HttpUrl) {
    /** A call that loads the run [workflowRunId], asking for texts in [language] (a BCP 47 tag). */
    fun load(language: String, workflowRunId: String): Call {
        val url = baseUrl.newBuilder().addPathSegment("workflow_runs").addPathSegment(workflowRunId).build()
        return client.newCall(Request.Builder().url(url).header("Accept-Language", language).build())
    }
}
