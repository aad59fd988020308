package operators

/** Shows each success to [consumer] before it goes downstream. */
class PeekOperator(@JvmField val consumer: Any)
