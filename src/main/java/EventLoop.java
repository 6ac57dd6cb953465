/**
 * Abstract event dispatch loop running on a dedicated thread.
 *
 * Events are posted to a ring buffer and processed in FIFO order.
 * Subclasses implement {@link #dispatch} to handle individual events.
 * The loop runs until stop() is called.
 */
public abstract class EventLoop implements Runnable
{
    /** Ring buffer write position (next slot to fill). */
    private volatile int head;
    /** Ring buffer read position (next event to consume). */
    private volatile int tail;
    /** Queued event codes. */
    private int[] eventCodes;
    /** First argument of each queued event. */
    private Object[] eventArgs;
    /** Second argument of each queued event. */
    private Object[] eventExtras;
    /** When true, the loop stops processing events even if the buffer is not empty. */
    private volatile boolean paused;
    /** When true, the loop terminates entirely. */
    private volatile boolean stopped;

    /** Process a single event. Called on the event loop thread. */
    public abstract void dispatch(int code, Object arg1, Object arg2);

    /** Enqueue an event for processing; dropped when the buffer is full. */
    public final synchronized void post(int code, Object arg1, Object arg2)
    {
        // 16 slots masked with 0xf. One slot always stays empty so that full and empty can be told
        // apart, giving 15 usable slots. head 15 wraps to 0.
        int next = this.head + 1 & 0x000f;
        
        if (next == this.tail)
        {
            return;
        }

        // start must run before the first post, because it creates these arrays.
        this.eventCodes[this.head] = code;
        this.eventArgs[this.head] = arg1;
        this.eventExtras[this.head] = arg2;
        this.head = next;
        this.notify();
    }

    /** Start the event loop on a new thread. */
    public final void start()
    {
        this.eventCodes = new int[16];
        this.eventArgs = new Object[16];
        this.eventExtras = new Object[16];
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Stop the event loop.
     * All pending and future events are discarded.
     */
    public final synchronized void stop()
    {
        this.paused = true;
        // paused is also set, so the loop takes the waiting branch and returns, discarding queued
        // events.
        this.stopped = true;
        this.notify();
    }

    /** Suspend event processing. */
    public final void pause()
    {
        // Not synchronized and no notify: the flag is volatile, so the loop sees it at its next check.
        this.paused = true;
    }

    /** Resume event processing. */
    public final synchronized void resume()
    {
        this.paused = false;
        this.notify();
    }

    /**
     * The event loop itself.
     *
     * Waits until an event is available (and not paused), then extracts and
     * dispatches the event. After processing, nulls the object references
     * and advances the tail index.
     */
    public final void run()
    {
        while (true)
        {
            if (this.head == this.tail || this.paused)
            {
                if (this.stopped)
                {
                    return;
                }

                try
                {
                    synchronized (this)
                    {
                        // Woken by post, resume or stop; the loop re-checks its conditions after
                        // waking. Checked again under the lock, so a post or stop just before is not
                        // missed.
                        if ((this.head == this.tail || this.paused) && !this.stopped)
                        {
                            wait();
                        }
                    }
                }
                catch (InterruptedException e)
                {
                }
                continue;
            }

            int code = this.eventCodes[this.tail];

            try
            {
                // Failures are swallowed so that one failing event does not end the thread; errors
                // too, as a phone without the media classes throws NoClassDefFoundError.
                this.dispatch(code, this.eventArgs[this.tail], this.eventExtras[this.tail]);
            }
            catch (Throwable e)
            {
            }

            // Slot references are cleared so that finished events keep no objects alive.
            this.eventArgs[this.tail] = null;
            this.eventExtras[this.tail] = null;
            this.tail = this.tail + 1 & 0x000f;
        }
    }
}
