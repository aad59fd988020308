package app.math

/** An integer result that does not fit its type. */
class OverflowException(message: String) : ArithmeticException(message)
