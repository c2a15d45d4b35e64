/*
 * Reads the i-th eight-byte record after an offset as two four-byte words, in the header's byte
 * order.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OffsetPair extends BinaryLayout.Entry {
    public OffsetPair(BinaryReader f,BinaryLayout.Header h,long offset,int i) throws IOException {
        ByteBuffer bb= ByteBuffer.allocate(4);
        bb.order(h.bigEndian ? ByteOrder.BIG_ENDIAN: ByteOrder.LITTLE_ENDIAN);
        // For example, i=3 at offset 100 gives words at 124 and 128.
        long pos=offset+i*8;
        this.first=f.readWord(bb,pos);
        this.second=f.readWord(bb,pos+4);
    }
}
