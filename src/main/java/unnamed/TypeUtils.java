package unnamed;

/**
 * Conversion of simple values between types.
 */
public class TypeUtils {

	/**
	 * Converts value to type: numbers to the other number types, text to numbers and booleans,
	 * anything to String. A value that already has the type, or cannot be converted, is returned
	 * unchanged.
	 */
	public static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value))
			return value;
		if (type == String.class)
			return value.toString();
		String text = value.toString().trim();
		if (type == Boolean.class)
			return Boolean.valueOf(text);
		if (value instanceof Number) {
			Number number = (Number) value;
			if (type == Long.class)
				return number.longValue();
			if (type == Integer.class)
				return number.intValue();
			if (type == Double.class)
				return number.doubleValue();
			if (type == Float.class)
				return number.floatValue();
			if (type == Short.class)
				return number.shortValue();
			if (type == Byte.class)
				return number.byteValue();
		}
		try {
			if (type == Long.class)
				return Long.valueOf(text);
			if (type == Integer.class)
				return Integer.valueOf(text);
			if (type == Double.class)
				return Double.valueOf(text);
			if (type == Float.class)
				return Float.valueOf(text);
			if (type == Short.class)
				return Short.valueOf(text);
			if (type == Byte.class)
				return Byte.valueOf(text);
		} catch (NumberFormatException e) {
			return value;
		}
		return value;
	}
}
