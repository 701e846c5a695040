/*
 * Checked exception carrying either a message or a wrapped cause.
 */
package app.error;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
