/*
 * A pipeline stage carrying only its kind number.
 */
package stages

import pipeline.Stage

class BasicStage(val kind: Int) : Stage
