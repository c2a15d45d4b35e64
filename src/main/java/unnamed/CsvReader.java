/*
 * Wraps opencsv's CSVReader so callers read records through one method whose only checked
 * exception is IOException. Call readRecord until it returns null, then close the reader.
 */
package unnamed;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads CSV records (RFC 4180 quoting) one at a time, through opencsv's CSVReader.
 */
public class CsvReader extends CSVReader {

    public CsvReader(Reader reader) {
        super(reader);
    }

    /**
     * The next record's fields, or null at the end of the input. A record opencsv rejects is
     * reported as an IOException.
     */
    public String[] readRecord() throws IOException {
        try {
            return readNext();
        } catch (CsvValidationException e) {
            // The validation failure is kept as the cause, so its details survive the rewrap.
            throw new IOException(e);
        }
    }
}
