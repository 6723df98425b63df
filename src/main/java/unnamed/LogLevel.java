/*
 * Three severities; only FATAL output bypasses the debug and info switches.
 */
package unnamed;

public enum LogLevel{
	DEBUG, INFO, FATAL;
}
