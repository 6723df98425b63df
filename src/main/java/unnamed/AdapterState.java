/*
 * Lifecycle states a domain adapter moves between: closed, started, paused.
 */
package unnamed;

public enum AdapterState
{
  CLOSED,
  STARTED,
  PAUSED;
}
