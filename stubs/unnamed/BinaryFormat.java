package unnamed;

/**
 * Stand-in for ReLinker's Elf description under a second shrunk name, as EntryOffset sees it: a
 * header giving byte order and a table's offset and entry size, and an entry holding one word.
 */
public interface BinaryFormat {

    /** Byte order, where the table is and its entry size. */
    abstract class Header {
        public boolean bigEndian;
        public long tableOffset;
        public int entrySize;
    }

    /** One table entry's word. */
    abstract class Entry {
        public long value;
    }
}
