/*
 * A Properties subclass with no added behavior; ResourceLoader keeps one.
 */
package unnamed;

import java.util.Properties;

public class AppProperties extends Properties{
	public AppProperties(){
		super();
	}
}
