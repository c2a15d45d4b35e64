package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for ReLinker's ELF file parser under a third shrunk name: the same reader as
 * ElfReader.
 */
public class BinaryReader extends ElfReader {

    public BinaryReader(File file) throws IOException {
        super(file);
    }
}
