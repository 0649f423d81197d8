/*
 * Abstract unchecked base for serialization failures, so any handler catching
 * IllegalArgumentException also catches these.
 */
package app.serialization.core;

public abstract class SerializationException extends IllegalArgumentException {
    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
