package dk.elvotec.cphairport.util;

/**
 * General math related operations. If you just need a generic interpolation method, the TimeInterpolator class is usually a good choice
 */
public abstract class MathUtils {

	/**
	 * Clamp a value between given min and max values
	 *
	 * @param value The value to clamp
	 * @param min   The min value (inclusive)
	 * @param max   The max value (inclusive)
	 * @return The new clamped value
	 */
	public static float clamp(float value, float min, float max) {
		// NaN is returned unchanged, since both comparisons are false for it.
		if (value < min)
			return min;
		if (value > max)
			return max;
		return value;
	}

	/**
	 * Surrate a value between 0-1
	 *
	 * @param a the value to saturate
	 * @return the new value, between 0-1
	 */
	public static float saturate(float a) {
		return clamp(a, 0.0f, 1.0f);
	}


	/**
	 * Performs a linear interpolation between the start and end point.
	 *
	 * @param t     the time of the interpolation
	 * @param start the starting point of the interpolation
	 * @param end   the ending point of the interpolation
	 * @return the interpolated value
	 */
	public static float lerp(float t, float start, float end) {
		// t is not clamped: lerp(0.25, 10, 20) is 12.5 and lerp(2, 10, 20) is 30.
		return start + t * (end - start);
	}

	/**
	 * Determines the normalized (0% to 100%) value for a value inside a range.
	 *
	 * @param a the value to determine the percentage for inside the range
	 * @param t the start of the range
	 * @param u the end of the range
	 * @return hte calculated value, not being clamped
	 */
	public static float inverseLerp(float a, float t, float u) {
		// inverseLerp(15, 10, 20) is 0.5. Equal t and u divide by zero and give infinity or NaN
		// instead of throwing.
		return (a - t) / (u - t);
	}

	/**
	 * Determines the saturated normalized (0% to 100%) value for a value inside a range.
	 *
	 * @param a the value to determine the percentage for inside the range
	 * @param t the start of the range (always the smallest)
	 * @param u the end of the range (always the biggest)
	 * @return the calculated value, being clamped between 0% and 100%
	 */
	public static float inverseLerpClamped(float a, float t, float u) {

		// Requires t <= u, and a value between them goes to inverseLerp. When t, u and a are all
		// equal, the result is NaN.
		if (a < t) // is out and smaller than the range
			return 0f;

		if (a > u) // is out and bigger thanthe range
			return 1f;

		return inverseLerp(a, t, u);
	}

}
