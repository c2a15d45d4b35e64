// Stand-in for greenDAO's DatabaseOpenHelper as the generated DaoMaster names it; part of the thin
// layer over org.greenrobot:greendao (see AbstractDao). It is greenDAO's helper, handing out this
// layer's Database; a(db) is onCreate.
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;

public abstract class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

    public DatabaseOpenHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    protected Database wrap(SQLiteDatabase sqLiteDatabase) {
        // Hands out greenDAO's StandardDatabase inside this layer's Database, where greenDAO's
        // helper returns the StandardDatabase itself.
        return new Database(new StandardDatabase(sqLiteDatabase));
    }

    @Override
    public Database getWritableDb() {
        return wrap(getWritableDatabase());
    }

    @Override
    public void onCreate(org.greenrobot.greendao.database.Database db) {
        a((Database) db);
    }

    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        onUpgrade((Database) db, oldVersion, newVersion);
    }

    /** Creates the schema in a new database. */
    public void a(Database db) {
    }

    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }
}
