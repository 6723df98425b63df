package unnamed;

/**
 * Identity scope kind of a DAO session: with Session, a session hands out one object per key;
 * with None, every load builds a new object.
 */
public enum SessionType {
	None, Session
}
