/*
 * Static helpers: one pumps an input stream into an output stream until the input ends, and the
 * other runs SQL strings one after another on a Database.
 */
package unnamed;

import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copy for database files, and running a list of SQL statements. */
public class DbUtils {

    /**
     * Leaves both streams open; the caller closes them.
     */
    public static void copyAllBytes(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public static void executeSqlStatements(Database database, String[] statements) throws SQLiteException {
        for (String statement : statements) {
            // Null, empty and whitespace-only entries are skipped. The first statement that fails
            // throws out of the loop, and the statements after it are not run.
            if (statement != null && statement.trim().length() > 0) {
                database.execSQL(statement);
            }
        }
    }
}
