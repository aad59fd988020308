/*
 * The color modes that an ImageSource reports through getColorMode.
 */
package imaging

enum class ColorMode {
    RGB,
    GRAYSCALE,
}
