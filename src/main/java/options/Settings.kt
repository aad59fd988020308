package options

/** Settings handed to a component when it is built. */
class Settings
