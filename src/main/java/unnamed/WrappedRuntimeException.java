/*
 * Unchecked exception that carries a message and, optionally, the ReflectiveOperationException
 * that caused it.
 */
package unnamed;

public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String message) {
        super(message);
    }

    public WrappedRuntimeException(String message, ReflectiveOperationException cause) {
        super(message, cause);
    }
}
