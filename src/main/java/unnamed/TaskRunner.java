package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs {@link RunnableTask}s on background threads, after their delay.
 */
public class TaskRunner {

	private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// Background work must not keep the process alive.
			Thread t = new Thread(r, "TaskRunner");
			t.setDaemon(true);
			return t;
		}
	});

	public static void execute(RunnableTask task) {
		executor.schedule(task, task.delay, TimeUnit.MILLISECONDS);
	}

	public static void submit(RunnableTask task) {
		execute(task);
	}
}
