package unnamed;

/**
 * Stand-in for ReLinker's Elf description (the header and section header of an ELF file), as
 * ByteBufferReader sees it.
 */
public interface ElfFormat {

    /** The ELF header: byte order, where the section header table is and its entry size. */
    abstract class Header {
        public boolean bigEndian;
        public long sectionHeaderOffset;
        public int sectionHeaderEntrySize;
    }

    /** A section header: its info word. */
    abstract class SectionHeader {
        public long info;
    }
}
