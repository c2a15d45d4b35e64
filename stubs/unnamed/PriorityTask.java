package unnamed;

import com.squareup.picasso.Picasso;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Picasso's BitmapHunter as PriorityThreadPool sees it: a job with a priority and a
 * sequence number in the order the jobs were made.
 */
public abstract class PriorityTask implements Runnable {
    public static final AtomicInteger SEQUENCE = new AtomicInteger();

    public final int sequence = SEQUENCE.incrementAndGet();
    public final Picasso.Priority priority;

    public PriorityTask(Picasso.Priority priority) {
        this.priority = priority;
    }

    public Picasso.Priority getPriority() {
        return priority;
    }
}
