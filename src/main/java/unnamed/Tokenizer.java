/*
 * A StringTokenizer subclass with only the string-and-delimiters constructor.
 */
package unnamed;

import java.util.StringTokenizer;

public class Tokenizer extends StringTokenizer {

	public Tokenizer(String str, String delimiters) {
		super(str, delimiters);
	}
}
