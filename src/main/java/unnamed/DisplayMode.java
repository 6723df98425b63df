/*
 * Three display states, NONE, TYPE and SHOW; the enum itself carries no behavior.
 */
package unnamed;

public enum DisplayMode {

	NONE,
	
	TYPE, 
	
	SHOW
	
}
