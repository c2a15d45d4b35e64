package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** An entry of a table described by a binary file header */
public class EntryOffset extends BinaryFormat.Entry {
    /** Reads the value at byte 44 of the entry with the given index */
    public EntryOffset(BinaryParser file, BinaryFormat.Header header, int index) throws IOException {
        // The entry starts at tableOffset + index * entrySize, and the word is read 44 bytes into
        // it. For example, table 64, size 56, index 2 gives 220. The header selects the byte
        // order.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        value = file.readWord(buffer, header.tableOffset + index * header.entrySize + 44L);
    }
};
