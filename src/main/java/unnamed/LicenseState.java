/*
 * Lists the three license states the code distinguishes.
 */
package unnamed;

public enum LicenseState {
	NOT_INITED, TRIAL, FULL;

}
