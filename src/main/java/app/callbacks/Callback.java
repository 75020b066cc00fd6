package app.callbacks;

/**
 * Callback for the outcome of an operation that produces no value.
 */
public interface Callback {

	/**
	 * Called when the operation has completed successfully.
	 */
	void onSuccess();

	/**
	 * Called if the operation failed.
	 * @param exception The cause of the failure.
	 */
	void onError(Exception exception);
}
