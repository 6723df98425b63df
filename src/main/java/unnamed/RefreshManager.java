package unnamed;

/**
 * The refresh manager as its callers name it: AbstractRefreshable's state and getInstance()
 * (a ServerRefreshManager).
 */
public abstract class RefreshManager extends AbstractRefreshable {
}
