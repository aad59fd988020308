package kotlin.jvm.internal;

import kotlin.jvm.functions.Function1;

/** Stands for a compiled one-argument Kotlin function class (shrunk name). */
public abstract class x_2 implements Function1<Object, Object> {
}
