package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects {@link StartupListener}s and tells them when views are set. The listeners register
 * with the current injector (static), so an owner makes its own injector current while it builds
 * itself and puts the previous one back afterwards.
 */
public class Injector {

	private static Injector current;

	private final Set<StartupListener> listeners = new LinkedHashSet<StartupListener>();

	/**
	 * Makes notifier the current injector and returns the previous one.
	 */
	public static Injector replaceNotifier(Injector notifier) {
		Injector previous = current;
		current = notifier;
		return previous;
	}

	public static Injector swap(Injector notifier) {
		return replaceNotifier(notifier);
	}

	public static Injector setActive(Injector notifier) {
		return replaceNotifier(notifier);
	}

	public static Injector replaceCurrent(Injector notifier) {
		return replaceNotifier(notifier);
	}

	/**
	 * Registers listener with the current injector; without a current injector nothing happens.
	 */
	public static void registerOnViewChangedListener(StartupListener listener) {
		if (current != null) {
			current.listeners.add(listener);
		}
	}

	public static void registerStartupListener(StartupListener listener) {
		registerOnViewChangedListener(listener);
	}

	public static void register(StartupListener listener) {
		registerOnViewChangedListener(listener);
	}

	public static void registerListener(StartupListener listener) {
		registerOnViewChangedListener(listener);
	}

	/**
	 * Hands hasViews to every listener of this injector.
	 */
	public void notifyViewChanged(ViewChangeListener hasViews) {
		for (StartupListener listener : listeners) {
			listener.onViewChanged(hasViews);
		}
	}

	public void inject(ViewChangeListener hasViews) {
		notifyViewChanged(hasViews);
	}

	public void registerViewChangeListener(ViewChangeListener hasViews) {
		notifyViewChanged(hasViews);
	}

	public void addViewChangeListener(ViewChangeListener hasViews) {
		notifyViewChanged(hasViews);
	}
}
