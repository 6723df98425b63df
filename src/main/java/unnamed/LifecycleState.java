/*
 * Lists nine lifecycle stages, from INIT through DESTROY, as plain enum constants.
 */
package unnamed;

public enum LifecycleState{
	INIT, CREATE, PAUSE, STOP, START, RESUME, RESTART, FINISHING, DESTROY;
}
