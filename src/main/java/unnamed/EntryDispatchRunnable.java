package unnamed;

import java.util.Map;

/**
 * Runnable which dispatches a map entry to a target.
 */
public final class EntryDispatchRunnable implements Runnable {
	public final Map.Entry entry;
	public final Event target;

	public EntryDispatchRunnable(final Map.Entry entry, final Event t) {
		this.entry = entry;
		this.target = t;
	}

	/**
	 * Creates a new runnable which dispatches the entry to the target.
	 *
	 * @param entry entry to dispatch when the runnable is run
	 * @param target target receiving the entry
	 * @return A Runnable which will dispatch the entry.
	 */
	public static Runnable create(final Map.Entry entry, final Event target) {
		// Nothing is dispatched here; the entry reaches the target only when the runnable is run.
		return new EntryDispatchRunnable(entry, target);
	}

	@Override
	public final void run() {
		// Entry and target are passed exactly as given to the constructor.
		EventBus.dispatchEvent(this.entry, this.target);
	}
}
