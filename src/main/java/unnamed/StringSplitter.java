/*
 * Splits on a literal separator, not a regex, and keeps empty parts. For example, "a,,b" split on
 * "," gives "a", "", "b", and "" gives one empty string.
 */
package unnamed;

public class StringSplitter {

	public static String[] split(String str, String splitString) {
		ExtendedList<String> strArr = new ExtendedList<String>();
		int idx = str.indexOf(splitString);
		while (idx >= 0) {
			strArr.add(str.substring(0, idx));
			str = str.substring(idx + splitString.length());
			idx = str.indexOf(splitString);
		}
		strArr.add(str);
		String arr[] = new String[strArr.size()];
		if (strArr.size() > 0) {
			for (int i = 0; i < strArr.size(); i++) {
				arr[i] = strArr.get(i);
			}
			return arr;
		}
		else {
			return arr;
		}
	}
}
