package unnamed;

/**
 * Common base of the content services (YouTube).
 */
public abstract class ContentService {
}
