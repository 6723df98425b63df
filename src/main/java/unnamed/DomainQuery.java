package unnamed;

/**
 * A query for the entities of a list.
 */
public interface DomainQuery<DOMAIN> extends DataCallback<DOMAIN> {
}
