package unnamed;

import java.io.IOException;

/**
 * A thread that processes queued messages. Subclasses need to override
 * handle to do the actual processing. Messages are queued with
 * <code>send</code>.
 */
public abstract class MessageThread<MESSAGE> extends Thread {

  /**
   * Logger debug output is switched off for every message thread at construction.
   */
  protected final Logger logger = Logger.getLogger(getClass());

  protected final MessageQueue<MESSAGE> messageQueue;

  /**
   * Creates the thread together with its internal queue of messages.
   */
  public MessageThread(final String tag, Callback<Boolean> stopSignal) {
    super(tag);
    logger.debugOn = false;

    // isAsync() is called from this constructor, so an override runs before subclass fields are
    // initialised and must not read them.
    messageQueue = new MessageQueue<MESSAGE>(this, isAsync(), stopSignal) {

      @Override
      protected void process(MESSAGE msg) throws IOException {
        MessageThread.this.handle(msg);
      }

      @Override
      protected void onError(MESSAGE msg, Exception ex) {
        MessageThread.this.onError(msg, ex);
      }
    };

  }

  @Override
  public void run() {
    super.run();

    // The queue is driven on this thread, so handle and onError run here and never on the sender's
    // thread.
    messageQueue.run();
  }

  /**
   * Processing errors are ignored by default.
   */
  protected void onError(MESSAGE msg, Exception ex) {
    
  }
  
  protected abstract void handle(MESSAGE m) throws IOException;

  /**
   * Synchronized on the thread object, so concurrent senders enqueue one at a time.
   */
  public synchronized void send(MESSAGE msg) {
    messageQueue.enqueue(msg);
  }

  public Callback<Boolean> getListener() {
    return messageQueue.stopSignal;
  }

  protected boolean isAsync() {
    return false;
  }
}
