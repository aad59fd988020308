package io.flutter.plugin.editing

/** Stands for Flutter's text-input target kinds: where a client's input goes. */
enum class j_2 { FRAMEWORK_CLIENT, VIRTUAL_DISPLAY_PLATFORM_VIEW, PHYSICAL_DISPLAY_PLATFORM_VIEW }
