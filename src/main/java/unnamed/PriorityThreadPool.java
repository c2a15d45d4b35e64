/*
 * Runs tasks on a thread pool whose waiting queue is ordered by priority. submit wraps each task
 * in a comparable future so that the priority queue can sort it. adjustPoolSize resizes the pool
 * from the active network type. Core and maximum sizes are always changed together, so the pool
 * keeps a fixed size.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.squareup.picasso.Picasso;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool extends ThreadPoolExecutor {


	/**
	 * A {@link java.util.concurrent.ThreadPoolExecutor} of three threads whose queued jobs are ordered by priority.
	 */
	public PriorityThreadPool() {
		// A keep-alive of zero with equal core and maximum counts gives a fixed pool.
		// PriorityBlockingQueue is unbounded, so extra tasks wait in the queue instead of being
		// refused for lack of room.
		super(3, 3, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), new PriorityThreadFactory.WorkerThreadFactory());
	}

	@Override
	public Future<?> submit(final Runnable task) {
		// The cast requires every submitted Runnable to be a PriorityTask; any other type fails
		// with ClassCastException before anything is queued.
		final PriorityFutureTask futureTask = new PriorityFutureTask((PriorityTask) task);
		// execute queues this comparable future itself, rather than the plain FutureTask wrapper
		// that super.submit would create and that the priority queue could not order.
		execute(futureTask);
		return futureTask;
	}

	/**
	 * Adapt pool size to network state.
	 */
	public void adjustPoolSize(final NetworkInfo activeNetwork) {
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			switch (activeNetwork.getType()) {
				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_WIMAX:
				case ConnectivityManager.TYPE_ETHERNET:
					// Example: a connected Wi-Fi network gives 4 threads, an LTE mobile link 3,
					// and EDGE 1. An unknown type, or no connection, falls back to 3.
					setPoolSize(4);
					break;
				case ConnectivityManager.TYPE_MOBILE:
					switch (activeNetwork.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_LTE:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							setPoolSize(3);
							break;

						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
							setPoolSize(2);
							break;

						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
							setPoolSize(1);
							break;

						default:
							setPoolSize(3);
					}
					break;
				default:
					setPoolSize(3);
			}
		} else {
			setPoolSize(3);
		}
	}

	public final void setPoolSize(final int poolSize) {
		setCorePoolSize(poolSize);
		setMaximumPoolSize(poolSize);
	}

	public static final class PriorityFutureTask extends FutureTask<PriorityTask> implements Comparable<PriorityFutureTask> {
		public final PriorityTask priorityTask;

		public PriorityFutureTask(final PriorityTask priorityTask) {
			super(priorityTask, null);
			this.priorityTask = priorityTask;
		}

		@Override
		public int compareTo(final PriorityFutureTask other) {
			final Picasso.Priority priority = priorityTask.getPriority();
			final Picasso.Priority otherPriority = other.priorityTask.getPriority();

			// High-priority requests are "lesser" so they are sorted to the front.
			// Equal priorities are sorted by sequence number.
			return priority == otherPriority ? this.priorityTask.sequence - other.priorityTask.sequence : otherPriority.ordinal() - priority.ordinal();
		}
	}
}
