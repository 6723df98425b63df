package unnamed;

/**
 * The doc handler DocHandler.getInstance() creates when no other was set: the help doc manager.
 */
public class DefaultDocHandler extends HelpDocManager {
}
