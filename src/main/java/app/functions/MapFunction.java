package app.functions;

/** Maps one value to another. Java, so that a Kotlin override may return a non-null or a nullable value. */
public interface MapFunction {
    Object applyValue(Object value);
}
