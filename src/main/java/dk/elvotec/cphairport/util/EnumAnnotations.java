package dk.elvotec.cphairport.util;

import com.google.gson.annotations.SerializedName;

/**
 * Utility functions for working with enum annotations
 */
public class EnumAnnotations {

	/**
	 * Returns an enum constants value.
	 * @param constant The constant to read the value of
	 * @param <E> The enum type
	 * @return The value of the enum constant, or null
	 */
	@SuppressWarnings("StringEquality")
	public static <E extends Enum<E>> String getAnnotatedValue(E constant) {
		// Read the SerializedName annotation of the field declaring the enum constant
		String s = null;
		try {
			// Each constant must carry @SerializedName, or getAnnotation returns null and value()
			// throws NullPointerException. A missing field only prints the stack trace and returns
			// null.
			s = constant.getClass().getField(constant.name()).getAnnotation(SerializedName.class).value();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return s;
	}
}
