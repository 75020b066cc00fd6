package app.callbacks;

import fe.c0_2;
import fe.e0_2;

/**
 * Maps a {@link c0_2} to an {@link e0_2}.
 */
public interface Mapper {

	/**
	 * @param input The input object.
	 * @return The mapped output object.
	 */
	e0_2 map(c0_2 input);
}
