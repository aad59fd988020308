package transport

/** Makes what a transport needs. */
interface TransportFactory {
    fun get(): Any?
}
