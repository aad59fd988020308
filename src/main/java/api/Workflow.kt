package api

import com.onfido.api.client.data.DocType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The workflow service's answer: the run's status and, while it is active, the task to do next. */
@Serializable
class WorkflowResponse(val status: WorkflowStatus? = null, val task: WorkflowTask? = null)

/** One task of a run: its id, its definition id, its config and its optional input. */
@Serializable
class WorkflowTask(val id: String, val taskDefId: String, val config: JsonObject, val input: JsonObject? = null)

enum class WorkflowStatus { INVALID, ABANDONED, FINISHED, ACTIVE }

enum class NfcMode { OFF, OPTIONAL, ONLY }

/** Document capture: the accepted documents per country, and the NFC mode. */
@Serializable
class DocumentCaptureConfig(val rules: List<DocumentRule>, val nfc: NfcMode? = null)

@Serializable
class DocumentRule(val countryAlpha3: String, val documentType: DocType)

/** A document already chosen before capture. */
@Serializable
class DocumentSelection(val countryAlpha3: String? = null, val documentTypeId: String? = null)

/** A task input given as named values. */
@Serializable
class InputList(val items: List<InputItem>)

@Serializable
class InputItem(val name: String, val value: String? = null)

/** Retry: the reason, and texts by locale. */
@Serializable
class RetryConfig(val reason: String? = null, val texts: Map<String, RetryTexts>? = null)

@Serializable
class RetryTexts(val title: String, val body: String, val buttonText: String)

@Serializable
class FacePhotoConfig(val showIntro: Boolean)

@Serializable
class FaceVideoConfig(val showIntro: Boolean, val showConfirmation: Boolean)
