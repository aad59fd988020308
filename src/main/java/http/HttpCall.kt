package http

/** One HTTP request of a service method. */
interface HttpCall
