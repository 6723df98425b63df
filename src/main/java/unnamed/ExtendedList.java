/*
 * An ArrayList subclass with the same three constructors and no added behavior.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public class ExtendedList<T> extends ArrayList<T>{

	public ExtendedList(){
		super();
	}
	
	public ExtendedList(int size){
		super(size);
	}
	
	public ExtendedList(Collection<? extends T> items){
		super(items);
	}
}
