package unnamed;

/**
 * Log tag only: LogFilterConfig mutes the loggers tagged with this class's simple name.
 */
final class FeedLoader {

	private FeedLoader() {
	}
}
