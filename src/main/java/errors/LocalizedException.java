package errors;

/**
 * An error body from a backend that carries a message for the user.
 */
public interface LocalizedException {
    String getLocalizedMessage();
}
