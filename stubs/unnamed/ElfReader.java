package unnamed;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Stand-in for ReLinker's ELF file parser (its reading side): reads unsigned 4-byte words of an
 * ELF file at a byte offset, in the byte order of the given buffer. BinaryParser and BinaryReader
 * are the same reader under the app's other names.
 */
public class ElfReader implements Closeable {
    public final FileInputStream input;
    public final FileChannel channel;

    public ElfReader(File file) throws IOException {
        this.input = new FileInputStream(file);
        this.channel = input.getChannel();
    }

    /** Reads the unsigned 4-byte word at offset; buffer gives the byte order. */
    public long readWord(ByteBuffer buffer, long offset) throws IOException {
        buffer.position(0);
        buffer.limit(4);
        long position = offset;
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position);
            if (read == -1) {
                throw new EOFException();
            }
            position += read;
        }
        buffer.position(0);
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    @Override
    public void close() throws IOException {
        channel.close();
        input.close();
    }
}
