/*
 * A ring buffer over three parallel arrays: head is the slot of the first entry and size the
 * number of entries, so entry i lives at (head + i) % capacity. A flood fill adds at the tail,
 * reads entries with get into a reused MagicPaintRequest and removes them with pop or discard.
 * reset reuses the arrays when they are large enough; after release, add only sets overflow until
 * the next reset.
 */
package unnamed;

/**
 * A first-in first-out queue of pixels (position, level, interior) with a fixed capacity, kept in
 * plain arrays so that a flood fill over millions of pixels allocates nothing per pixel. Entries
 * are read by their index from the head. An add on a full queue is dropped and sets overflow.
 */
public class PixelQueue {
    public int size;
    public boolean overflow;

    public int capacity;
    public int head;
    public int[] positions;
    public int[] levels;
    public boolean[] interiors;

    public PixelQueue(int capacity) {
        reset(capacity);
    }

    /** Empties the queue and makes room for capacity entries. */
    public void reset(int capacity) {
        // The arrays only grow: reset(100) after reset(1000) keeps 1000 slots. When no arrays
        // exist, a capacity of 0 or less still allocates one slot.
        if (positions == null || this.capacity < capacity) {
            this.capacity = Math.max(capacity, 1);
            positions = new int[this.capacity];
            levels = new int[this.capacity];
            interiors = new boolean[this.capacity];
        }
        head = 0;
        size = 0;
        overflow = false;
    }

    public void add(int position, int level, boolean interior) {
        if (positions == null || size >= capacity) {
            overflow = true;
            return;
        }
        // Example: capacity 8, head 6 and size 3 write slot (6 + 3) % 8 = 1.
        int index = (head + size) % capacity;
        positions[index] = position;
        levels[index] = level;
        interiors[index] = interior;
        size++;
    }

    /** Copies the entry at index (0 = head) into out. An index outside the queue leaves out as it is. */
    public void get(int index, MagicPaintRequest out) {
        if (positions == null || index < 0 || index >= size) {
            return;
        }
        int i = (head + index) % capacity;
        out.position = positions[i];
        out.level = levels[i];
        out.interior = interiors[i];
    }

    /** Removes the head entry. */
    public void pop() {
        discard(1);
    }

    /** Removes the count first entries. */
    public void discard(int count) {
        // count is clamped to 0..size, so discarding more than the queue holds empties it; head
        // wraps modulo capacity.
        int n = Math.min(Math.max(count, 0), size);
        if (n > 0) {
            head = (head + n) % capacity;
            size -= n;
        }
    }

    /** Frees the arrays; a later reset allocates them again. */
    public void release() {
        // overflow is left as it is, so a caller can still read it after release.
        positions = null;
        levels = null;
        interiors = null;
        capacity = 0;
        head = 0;
        size = 0;
    }

    public static void releaseAll(PixelQueue[] queues) {
        if (queues == null) {
            return;
        }
        for (PixelQueue queue : queues) {
            if (queue != null) {
                queue.release();
            }
        }
    }
}
