/*
 * AppPropertyListener subtype that declares no members of its own.
 */
package unnamed;

public interface RequestListenerSet extends AppPropertyListener {
}
