package unnamed;

/**
 * A task for the {@link TaskRunner}. Override run or execute.
 */
public class RunnableTask implements Runnable {

	protected final String id;
	protected final long delay;
	protected final String serial;

	/**
	 * @param id names the task (may be empty)
	 * @param delay milliseconds to wait before the task runs
	 * @param serial names a queue of tasks (may be empty)
	 */
	public RunnableTask(String id, long delay, String serial) {
		this.id = id;
		this.delay = delay;
		this.serial = serial;
	}

	@Override
	public void run() {
		execute();
	}

	public void execute() {
	}
}
