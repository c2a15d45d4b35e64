package unnamed;

/**
 * Stand-in for ReLinker's Elf description under a third shrunk name, as OffsetPair sees it: a
 * header giving the byte order, and an entry of two words (a dynamic structure's tag and value).
 */
public interface BinaryLayout {

    /** The byte order. */
    abstract class Header {
        public boolean bigEndian;
    }

    /** Two words. */
    abstract class Entry {
        public long first;
        public long second;
    }
}
