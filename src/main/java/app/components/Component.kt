package app.components

/** A dependency-injection component. */
interface Component
