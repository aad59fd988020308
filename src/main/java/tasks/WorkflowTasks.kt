/*
 * Immutable data classes for the tasks a workflow run hands to the app. Each task class carries a
 * task id and a task definition id, plus the fields its screen needs. WorkflowEndTask signals the
 * end of the run, and TaskParseError pairs a definition id with an error. Equality is by value, so
 * two tasks with the same fields compare equal.
 */
package tasks

import com.onfido.android.sdk.capture.DocumentType
import com.onfido.android.sdk.capture.model.NFCOptions
import com.onfido.android.sdk.capture.utils.CountryCode
import kotlinx.serialization.json.JsonObject

/** The run ended: [code] 7 finished, 3 failed with [error]. */
data class WorkflowEndTask(val error: Throwable?, val code: Int)

data class TaskParseError(val taskDefId: String, val error: Throwable)

/**
 * documentTypes maps each country to a list of document types. country and documentType are
 * nullable, so a task may carry neither preset.
 */
data class DocumentCaptureTask(
    val taskId: String,
    val taskDefId: String,
    val nfcOptions: NFCOptions,
    val documentTypes: Map<CountryCode, List<DocumentType>>,
    val country: CountryCode?,
    val documentType: DocumentType?,
)

/**
 * encryptedToken is nullable, so a storage task can be built without a token.
 */
data class BiometricTokenStorageTask(val taskId: String, val taskDefId: String, val encryptedToken: String?)

data class BiometricTokenRetrievalTask(val taskId: String, val taskDefId: String)

data class ProofOfAddressTask(val taskId: String, val taskDefId: String)

enum class RetryReason {
    EXPIRED_DOCUMENT, CUSTOM, GENERIC_SELFIE, UNACCEPTED_DOCUMENT, GENERIC_PROOF_OF_ADDRESS_ISSUE, GENERIC_DOCUMENT, DEFAULT
}

data class RetryText(val title: String, val body: String, val buttonText: String)

/**
 * text may be null, in which case the task carries only its reason.
 */
data class RetryTask(val taskId: String, val taskDefId: String, val reason: RetryReason, val text: RetryText?)

data class FacePhotoTask(val taskId: String, val taskDefId: String, val showIntro: Boolean)

data class FaceVideoTask(val taskId: String, val taskDefId: String, val showIntro: Boolean, val showConfirmation: Boolean)

/**
 * config is required JSON while input may be null; the workflow run id travels with every web
 * module task.
 */
data class WebModuleTask(
    val taskId: String,
    val taskDefId: String,
    val config: JsonObject,
    val input: JsonObject?,
    val workflowRunId: String,
)

/**
 * Unlike the web module task, this one carries the applicant id rather than the run id.
 */
data class FaceMotionTask(
    val taskId: String,
    val taskDefId: String,
    val applicantId: String,
    val config: JsonObject,
    val input: JsonObject?,
)
