package unnamed;

/**
 * Keeps a diary screen current with the server: when a refresh with the server ends, the screen
 * reloads its diaries. Registered when the screen is created; unregister() stops it.
 */
public class ActivityObserver implements AppPropertyListener {

	protected final DiaryActivity2 activity;

	protected ActivityObserver(DiaryActivity2 activity) {
		this.activity = activity;
	}

	public static ActivityObserver observe(DiaryActivity2 activity) {
		ActivityObserver observer = new ActivityObserver(activity);
		AbstractRefreshable.getInstance().observeRefresh().addListener(observer);
		return observer;
	}

	public void unregister() {
		AbstractRefreshable.getInstance().observeRefresh().removeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeRecord event) {
		if (!AbstractRefreshable.getInstance().isRefreshing() && !activity.isFinishing()) {
			activity.onDiaryChanged();
		}
	}
}
