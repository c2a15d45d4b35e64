package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for ReLinker's ELF file parser under a second shrunk name: the same reader as
 * ElfReader.
 */
public class BinaryParser extends ElfReader {

    public BinaryParser(File file) throws IOException {
        super(file);
    }
}
