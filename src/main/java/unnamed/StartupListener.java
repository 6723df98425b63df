package unnamed;

/**
 * Is told by its {@link Injector} when the views of a {@link ViewChangeListener} are set, so it
 * can look up and bind them.
 */
public interface StartupListener {

	public void onViewChanged(ViewChangeListener hasViews);
}
