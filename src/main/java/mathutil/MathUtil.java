/*
 * Int helpers that pin values to limits instead of letting them wrap or go out of range.
 */
package mathutil;

import androidx.core.util.Preconditions;

public final class MathUtil extends MathUtilBase {

    public static int saturatedCast(long l) {
        if (l > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (l < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) l;
    }

    public static int clamp(int value, int min, int max) {
        // Throws IllegalArgumentException when min > max; clamp(15, 0, 10) gives 10.
        Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        return Math.min(Math.max(value, min), max);
    }

}
