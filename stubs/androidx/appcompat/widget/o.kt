package androidx.appcompat.widget

/** Stands for appcompat's menu-presenter callback (shrunk name); its members are declared where they are used. */
interface o
