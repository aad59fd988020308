/*
 * A Stage marked only by the kind number it is built with.
 */
package extras

import pipeline.Stage

class PrimaryStage(val kind: Int) : Stage
