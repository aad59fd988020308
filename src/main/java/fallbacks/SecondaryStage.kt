/*
 * Another Stage marked only by the kind number it is built with.
 */
package fallbacks

import pipeline.Stage

class SecondaryStage(val kind: Int) : Stage
