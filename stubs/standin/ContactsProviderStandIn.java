// Stand-in for Android's contacts provider (ContactsContract, authority "com.android.contacts"),
// which Robolectric does not have: raw contacts and their data rows in an in-memory SQLite
// database, each raw contact being one contact (no aggregation), whose display name is its
// structured name's. It answers the contacts, raw_contacts and data tables (and "/#" rows of each),
// with the columns the app reads; batches run through ContentProvider.applyBatch. The host registers
// it under ContactsContract.AUTHORITY.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Batches get ContentProvider's default applyBatch, one operation at a time with no transaction,
 * unlike Android's contacts provider, which runs a batch in one transaction.
 */
public class ContactsProviderStandIn extends ContentProvider {
    private static final String[] TABLES = {"view_contacts", "raw_contacts", "view_data"};
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        String[] paths = {"contacts", "raw_contacts", "data"};
        for (int i = 0; i < paths.length; i++) {
            matcher.addURI(ContactsContract.AUTHORITY, paths[i], 2 * i);
            matcher.addURI(ContactsContract.AUTHORITY, paths[i] + "/#", 2 * i + 1);
        }
        // Data lives in memory only, unlike Android's contacts provider, which keeps its data in a
        // database file.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, (SELECT data1 FROM data d WHERE"
                + " d.raw_contact_id = r._id AND d.mimetype = '"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name"
                + " FROM raw_contacts r");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS"
                + " display_name FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
        return true;
    }

    /** The uri's match: its table (code / 2) and whether it names one row (odd code). */
    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return code;
    }

    /** The view to read, or with write the table to change. */
    private static String table(int code, boolean write) {
        String table = TABLES[code / 2];
        return write ? table.replace("view_contacts", "raw_contacts").replace("view_", "") : table;
    }

    private static String where(int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /** The selection's arguments, after the row's id where the uri names one row. */
    private static String[] args(int code, Uri uri, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(code, false));
        return builder.query(db, projection, where(code, selection), args(code, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        // An insert on the contacts uri lands in raw_contacts with no contact_id, whereas
        // Android's provider rejects inserts into contacts.
        long id = db.insert(table(code, true), null, values);
        if (id >= 0 && code / 2 == 1) {
            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.RawContacts.CONTACT_ID, id);
            db.update("raw_contacts", contact, "_id = ?", new String[] {String.valueOf(id)});
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        return db.update(table(code, true), values, where(code, selection), args(code, uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        // Deletes remove rows and their data at once, whereas Android's provider only marks raw
        // contacts deleted unless the caller is a sync adapter.
        int count = db.delete(table(code, true), where(code, selection), args(code, uri, selectionArgs));
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Null here, whereas Android's provider returns the table's or row's MIME type.
        return null;
    }
}
