package unnamed;

public class GetPostElement {
	public String name;
	public String value;

	@Override
	public String toString() {
		return "GetPostElement [field=" + name + ", value=" + value + "]";
	}

	public static String findValue(ExtendedList list, String key) {
		// Same lookup with null as default.
		return findValue(list, key, null);
	}

	/**
	 * Returns the value of the first element with the given name, or def if none matches.
	 */
	public static String findValue(ExtendedList list, String key, String def) {
		if (list != null) {
			// Items that are not GetPostElement are skipped. A null key throws; a null element
			// name just does not match.
			for (Object object : list) {
				if (object instanceof GetPostElement) {
					GetPostElement el = (GetPostElement) object;
					if (key.equals(el.name)) {
						return el.value;
					}
				}
			}
		}
		return def;
	}
}
