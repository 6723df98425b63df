package unnamed;

/**
 * PortalRequest whose callers override parseResult to read the reply themselves.
 */
public class ResultParser<RESULT> extends PortalRequest<RESULT> {
}
