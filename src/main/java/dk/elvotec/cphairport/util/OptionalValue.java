package dk.elvotec.cphairport.util;

/**
 * A container object which may or may not contain a value.
 */
public final class OptionalValue<T> {

	private final T value;

	private OptionalValue(T value) {
		this.value = value;
	}

	public static <T> OptionalValue<T> empty() {
		return new OptionalValue<>(null);
	}

	public static <T> OptionalValue<T> of(T value) {
		// of(null) behaves like empty(), and get() returns null for both.
		return new OptionalValue<T>(value);
	}

	public T get() {
		return value;
	}
}
