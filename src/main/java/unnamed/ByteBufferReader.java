/*
 * Reads one 4-byte word from the section header entry at index si, in the byte order the header
 * gives, and stores it in the inherited info field.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferReader extends ElfFormat.SectionHeader{
    public ByteBufferReader(ElfReader reader,
                     ElfFormat.Header header,
                     int si) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // The read position is table start + si * entry size + 28; for example, a table at 1000
        // with 40-byte entries gives 1108 for si 2.
        info = reader.readWord(bb, header.sectionHeaderOffset + si * header.sectionHeaderEntrySize + 28L);
    }
}
