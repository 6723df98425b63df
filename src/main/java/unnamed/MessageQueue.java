package unnamed;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Queue of messages worked off one by one by run(), on the thread that calls it (the owner).
 * It stops once stopSignal holds true. In sync mode enqueue waits until its message has been
 * processed; in async mode it returns at once.
 */
public abstract class MessageQueue<MESSAGE> {

	protected final Thread owner;
	protected final boolean async;
	protected final Callback<Boolean> stopSignal;

	private final LinkedList<MESSAGE> queue = new LinkedList<MESSAGE>();
	private long enqueued = 0;
	private long processed = 0;

	public MessageQueue(Thread owner, boolean async, Callback<Boolean> stopSignal) {
		this.owner = owner;
		this.async = async;
		this.stopSignal = stopSignal;
	}

	protected abstract void process(MESSAGE msg) throws IOException;

	protected abstract void onError(MESSAGE msg, Exception ex);

	protected boolean isStopped() {
		return Boolean.TRUE.equals(stopSignal.getValue());
	}

	public void enqueue(MESSAGE msg) {
		long ticket;
		synchronized (queue) {
			queue.add(msg);
			ticket = ++enqueued;
			queue.notifyAll();
		}
		// the owner itself must not wait for its own queue
		if (!async && Thread.currentThread() != owner) {
			synchronized (queue) {
				while (processed < ticket && !isStopped()) {
					try {
						queue.wait(1000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}
	}

	public void run() {
		while (!isStopped()) {
			MESSAGE msg;
			synchronized (queue) {
				// the timeout lets a stop signal end the wait
				while (queue.isEmpty() && !isStopped()) {
					try {
						queue.wait(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (isStopped()) {
					break;
				}
				msg = queue.removeFirst();
			}
			try {
				process(msg);
			} catch (Exception ex) {
				onError(msg, ex);
			}
			synchronized (queue) {
				processed++;
				queue.notifyAll();
			}
		}
	}
}
