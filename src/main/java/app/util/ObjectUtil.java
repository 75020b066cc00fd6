package app.util;

import io.reactivex.functions.BiPredicate;

public final class ObjectUtil {
  /**
   * Returns the value so the check can be used inline. Zero and negatives throw, for example
   * "count > 0 required but it was 0".
   */
  public static int checkPositive(int value, String text) {
    if (value <= 0) {
      throw new IllegalArgumentException(text + " > 0 required but it was " + value);
    }
    return value;
  }

  /**
   * Determines whether two possibly-null objects are equal. Returns:
   *
   * <ul>
   *   <li>{@code true} if {@code a} and {@code b} are both null.
   *   <li>{@code true} if {@code a} and {@code b} are both non-null and they are equal according to
   *       {@link Object#equals(Object)}.
   *   <li>{@code false} in all other situations.
   * </ul>
   *
   * <p>This assumes that any non-null objects passed to this function conform to the {@code
   * equals()} contract.
   */
  public static boolean equal(Object a, Object b) {
    // a == b covers both being null and the same instance. equals is only ever called on a
    // non-null a.
    return a == b || (a != null && a.equals(b));
  }

  /** Predicate that compares two objects with {@link #equal(Object, Object)}. */
  static final class EqualsEquivalence implements BiPredicate<Object, Object> {

    @Override
    public boolean test(Object a, Object b) {
      return ObjectUtil.equal(a, b);
    }
  }

  public static <T> BiPredicate<T, T> equivalence() {
    // The raw cast lets the single Object-typed EQUALS serve every T, since its test takes any two
    // objects.
    return (BiPredicate) EQUALS;
  }

  static final BiPredicate<Object, Object> EQUALS = new EqualsEquivalence();

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T requireNonNull(T reference, String name) {
    if (reference == null) {
      throw new NullPointerException(name);
    }
    return reference;
  }

  public static int compareInts(int left, int right) {
    // Uses comparison rather than subtraction, which overflows. Integer.MIN_VALUE - 1 wraps to a
    // positive number, but this returns -1.
    return left < right ? -1 : left == right ? 0 : 1;
  }

  public static int compareLongs(long left, long right) {
    return left < right ? -1 : left == right ? 0 : 1;
  }
}
