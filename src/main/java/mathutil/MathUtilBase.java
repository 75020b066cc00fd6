package mathutil;

/**
 * Base of {@link MathUtil}, as Guava's {@code IntsMethodsForWeb} is the base of {@code Ints}: it
 * holds the methods that have a separate implementation on the web platform, and there are none
 * on Android.
 */
abstract class MathUtilBase {
}
