package app.callbacks;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Maps a {@link Request} to an {@link Response}.
 */
public interface Mapper {

	/**
	 * @param input The input object.
	 * @return The mapped output object.
	 */
	Response map(Request input);
}
