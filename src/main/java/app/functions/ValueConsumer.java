package app.functions;

/** Takes one value. Java, so that Kotlin may override it with a nullable or a non-null parameter. */
public interface ValueConsumer {
    void accept(Object value);
}
