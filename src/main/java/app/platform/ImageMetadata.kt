package app.platform

/** What the engine knows of an image before it is decoded. */
class ImageMetadata
