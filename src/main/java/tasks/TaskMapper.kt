package tasks

import com.onfido.android.sdk.capture.DocumentType
import com.onfido.android.sdk.capture.utils.CountryCode
import com.onfido.api.client.data.DocType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import taskevents.EmittedTask

/** Remote switches of the workflow. */
class RemoteConfig(val motionExperiment: Experiment, val enableWebModuleBasedPoa: Boolean)

class Experiment(val isEnabled: Boolean)

/** The countries documents can be captured for. */
class CountryCodes(private val supported: List<CountryCode>) {
    fun findAllSupportedCountries(): List<CountryCode> = supported
}

/** Maps workflow tasks that need more than their config, and decodes configs with [json]. */
class TaskMapper(
    val remoteConfig: RemoteConfig,
    val countryCodes: CountryCodes,
    val json: Json = Json { ignoreUnknownKeys = true },
) {
    fun toWebModuleTask(config: JsonObject, input: JsonObject?, taskId: String, taskDefId: String, workflowRunId: String): Any? =
        EmittedTask(WebModuleTask(taskId, taskDefId, config, input, workflowRunId))

    fun toFaceMotionTask(config: JsonObject, taskId: String, taskDefId: String, applicantId: String, input: JsonObject?): Any? =
        EmittedTask(FaceMotionTask(taskId, taskDefId, applicantId, config, input))

    companion object {
        /** The capture document type of an API document type (the two share constant names). */
        fun toDocumentType(type: DocType): DocumentType = DocumentType.valueOf(type.name)
    }
}
