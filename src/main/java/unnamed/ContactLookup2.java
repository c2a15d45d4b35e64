/*
 * Moves contacts between the Android address book and ez-vcard cards. Reading checks the contact
 * with getDisplayName, then runs one query over its Data rows and maps each row onto the card by
 * its MIME type; getVCard writes that card out as text. Writing goes the other way: insertContact
 * queues one raw-contact insert and then one Data insert per card property, all linked by back
 * reference, and applies them as a single batch. buildContact turns a directory SellingPoint into
 * a card for insertContact, and nameOf is the one naming rule that both lookup and insert use.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.directories.SellingPoint;

import java.util.ArrayList;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

/**
 * Contacts of the device's address book as vCards (ez-vcard): read one, find one, add one. The
 * callers check READ_CONTACTS first.
 */
public class ContactLookup2 {

    /**
     * Every query goes through the application-wide context, so these static methods need no
     * Context argument.
     */
    private static ContentResolver resolver() {
        return ColorcatchApplication.getAppContext().getContentResolver();
    }

    /** The contact's display name, or null when there is no such contact. */
    public static String getDisplayName(Long contactId) {
        // A null id stops here, which also makes getContact and getVCard return null for it.
        if (contactId == null) {
            return null;
        }
        Cursor cursor = resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // _ID is unique, so at most one row comes back, and an empty cursor means the id is
            // unknown.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The contact as a vCard (name, organisation, phones, e-mails, addresses, web sites, notes), or null. */
    public static ContactLookup getContact(Long contactId) {
        // The display-name lookup doubles as the existence check: with no Contacts row there is no
        // card, and the Data query never runs.
        String displayName = getDisplayName(contactId);
        if (displayName == null) {
            return null;
        }
        ContactLookup card = new ContactLookup();
        card.setFormattedName(displayName);
        // The loop reads columns by position: 0 is the MIME type, 1 to 4 are DATA1 to DATA4, and 5
        // to 8 are DATA7 to DATA10. Adding or reordering a column shifts every index used below.
        Cursor cursor = resolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                        ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA7,
                        ContactsContract.Data.DATA8, ContactsContract.Data.DATA9, ContactsContract.Data.DATA10},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        // A null cursor still returns the card, which then holds only the formatted name.
        if (cursor == null) {
            return card;
        }
        try {
            // Rows from every raw contact joined into this contact are read. Phones, e-mails,
            // addresses, web sites and notes accumulate, but name and organisation are set, so the
            // last such row wins.
            while (cursor.moveToNext()) {
                String mimeType = cursor.getString(0);
                String data1 = cursor.getString(1);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    StructuredName name = new StructuredName();
                    // In name rows, DATA2 holds the given name and DATA3 the family name.
                    name.setGiven(cursor.getString(2));
                    name.setFamily(cursor.getString(3));
                    card.setStructuredName(name);
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType) && data1 != null) {
                    // In phone rows, DATA2 holds the platform's type code, and phoneType maps it
                    // onto a vCard type.
                    card.addTelephoneNumber(data1, phoneType(cursor.getInt(2)));
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType) && data1 != null) {
                    card.addEmail(data1);
                } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType) && data1 != null) {
                    card.setOrganization(data1);
                } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType) && data1 != null) {
                    card.addUrl(data1);
                } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType) && data1 != null) {
                    card.addNote(data1);
                } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    Address address = new Address();
                    address.setStreetAddress(cursor.getString(4));
                    address.setLocality(cursor.getString(5));
                    address.setRegion(cursor.getString(6));
                    address.setPostalCode(cursor.getString(7));
                    address.setCountry(cursor.getString(8));
                    card.addAddress(address);
                }
            }
        } finally {
            cursor.close();
        }
        return card;
    }

    /** The contact as vCard 3.0 text, or null when there is no such contact. */
    public static String getVCard(Long contactId) {
        VCard card = getContact(contactId);
        // The text is always written as vCard 3.0, whatever version ez-vcard would otherwise
        // choose.
        return card == null ? null : Ezvcard.write(card).version(VCardVersion.V3_0).go();
    }

    /** The id of the address book's contact with the card's name, or -1. */
    public static long findContactId(ContactLookup card) {
        // Matching is by exact display name, so a contact renamed in the address book is no longer
        // found. When several contacts share the name, the first row the provider returns is used.
        String name = nameOf(card);
        // nameOf can give null, or an empty string when both name parts are empty; either one ends
        // the search with -1.
        if (StringUtils.isEmpty(name)) {
            return -1;
        }
        Cursor cursor = resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** Adds the card to the address book; returns the new contact's id, or -1. */
    public static long insertContact(ContactLookup card) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Operation 0 creates the raw contact with a null account type and name. Every later
        // operation refers to its result by index 0, so it must stay first.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        StructuredName structuredName = card.getStructuredName();
        // The name row is always queued. When nameOf gives null, addData leaves out the display
        // name and writes only the parts that are present.
        addData(operations, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameOf(card),
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, structuredName == null ? null : structuredName.getGiven(),
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, structuredName == null ? null : structuredName.getFamily());
        Organization organization = card.getOrganization();
        // Only the first organisation value is stored, as the company; any further values are
        // dropped.
        if (organization != null && !organization.getValues().isEmpty()) {
            addData(operations, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Organization.COMPANY, organization.getValues().get(0));
        }
        for (Telephone telephone : card.getTelephoneNumbers()) {
            // The phone type is passed as the decimal text of the platform code; for example, a
            // CELL number gives String.valueOf(TYPE_MOBILE).
            addData(operations, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, telephone.getText(),
                    ContactsContract.CommonDataKinds.Phone.TYPE, String.valueOf(phoneKind(telephone)));
        }
        for (Email email : card.getEmails()) {
            // Every e-mail is stored as a work address, whatever type the card gives it.
            addData(operations, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Email.ADDRESS, email.getValue(),
                    ContactsContract.CommonDataKinds.Email.TYPE, String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK));
        }
        for (Address address : card.getAddresses()) {
            addData(operations, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress(),
                    ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getLocality(),
                    ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getRegion(),
                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode(),
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());
        }
        for (Url url : card.getUrls()) {
            addData(operations, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Website.URL, url.getValue());
        }
        for (Note note : card.getNotes()) {
            addData(operations, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Note.NOTE, note.getValue());
        }
        try {
            // The whole batch is applied together. Any exception from it, or from the query that
            // follows, makes the method return -1.
            ContentProviderResult[] results = resolver().applyBatch(ContactsContract.AUTHORITY, operations);
            // Result 0 belongs to the raw-contact insert, and its URI carries the new raw
            // contact's id.
            if (results.length == 0 || results[0].uri == null) {
                return -1;
            }
            long rawContactId = ContentUris.parseId(results[0].uri);
            // findContactId and getContact work with aggregate contact ids, so the raw id is
            // translated through RawContacts.CONTACT_ID.
            Cursor cursor = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.CONTACT_ID},
                    ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(rawContactId)}, null);
            if (cursor == null) {
                return rawContactId;
            }
            try {
                // When the row or its CONTACT_ID is missing, the raw contact id is returned
                // instead of -1.
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : rawContactId;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /** A card of a dealer of the directory: its name, contact person, phones, e-mail, web site and address. */
    public static ContactLookup buildContact(SellingPoint sellingPoint) {
        String displayName = sellingPoint.getDisplayName();
        // A dealer without a display name gives no card at all, so callers must handle null.
        if (StringUtils.isEmpty(displayName)) {
            return null;
        }
        ContactLookup card = new ContactLookup();
        card.setFormattedName(displayName);
        // A structured name is added when either part is non-empty, and the other part may then be
        // null or empty.
        if (StringUtils.isNotEmpty(sellingPoint.firstName) || StringUtils.isNotEmpty(sellingPoint.lastName)) {
            StructuredName name = new StructuredName();
            name.setGiven(sellingPoint.firstName);
            name.setFamily(sellingPoint.lastName);
            card.setStructuredName(name);
        }
        if (StringUtils.isNotEmpty(sellingPoint.name)) {
            card.setOrganization(sellingPoint.name);
        }
        if (StringUtils.isNotEmpty(sellingPoint.phone)) {
            card.addTelephoneNumber(sellingPoint.phone, TelephoneType.WORK);
        }
        if (StringUtils.isNotEmpty(sellingPoint.mobilePhone)) {
            card.addTelephoneNumber(sellingPoint.mobilePhone, TelephoneType.CELL);
        }
        if (StringUtils.isNotEmpty(sellingPoint.fax)) {
            card.addTelephoneNumber(sellingPoint.fax, TelephoneType.FAX);
        }
        if (StringUtils.isNotEmpty(sellingPoint.email)) {
            card.addEmail(sellingPoint.email, EmailType.WORK);
        }
        if (StringUtils.isNotEmpty(sellingPoint.webSite)) {
            card.addUrl(sellingPoint.webSite);
        }
        // The address is always added, even when every address field of the dealer is empty, so
        // insertContact always queues a postal row for such a card.
        Address address = new Address();
        address.setStreetAddress(sellingPoint.address);
        address.setPostalCode(sellingPoint.cp);
        address.setLocality(sellingPoint.location);
        address.setRegion(sellingPoint.state);
        address.setCountry(sellingPoint.country);
        card.addAddress(address);
        if (StringUtils.isNotEmpty(sellingPoint.description)) {
            card.addNote(sellingPoint.description);
        }
        return card;
    }

    private static String nameOf(VCard card) {
        if (card == null) {
            return null;
        }
        // A non-empty formatted name wins. Otherwise the given and family names are joined by a
        // space and trimmed: given null and family "Doe" gives "Doe", and both null gives an empty
        // string.
        if (card.getFormattedName() != null && StringUtils.isNotEmpty(card.getFormattedName().getValue())) {
            return card.getFormattedName().getValue();
        }
        StructuredName name = card.getStructuredName();
        if (name == null) {
            return null;
        }
        return (StringUtils.nullToEmpty(name.getGiven()) + " " + StringUtils.nullToEmpty(name.getFamily())).trim();
    }

    /** The card's name, as StringUtils.getContactName gives it. */
    static String getName(VCard card) {
        return nameOf(card);
    }

    private static void addData(ArrayList<ContentProviderOperation> operations, String mimeType, String... keysAndValues) {
        // The back reference fills RAW_CONTACT_ID from the result of operation 0, the raw-contact
        // insert that insertContact queues first.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
        // The arguments are key/value pairs, and a null value skips its pair. With an odd count
        // the last key has no value and is ignored; for example, five strings give the pairs 0-1
        // and 2-3 and drop the fifth.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                builder.withValue(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        operations.add(builder.build());
    }

    private static TelephoneType phoneType(int androidType) {
        // Mobile becomes CELL, either fax code becomes FAX and home becomes HOME; every other
        // code, including pager and custom, becomes WORK.
        switch (androidType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return TelephoneType.CELL;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                return TelephoneType.FAX;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return TelephoneType.HOME;
            default:
                return TelephoneType.WORK;
        }
    }

    private static int phoneKind(Telephone telephone) {
        // The checks run CELL, then FAX, then HOME, so a number typed both CELL and HOME is stored
        // as mobile. A number with none of these types becomes TYPE_WORK.
        if (telephone.getTypes().contains(TelephoneType.CELL)) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (telephone.getTypes().contains(TelephoneType.FAX)) {
            // A home fax read by phoneType comes back as FAX and is written here as a work fax.
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (telephone.getTypes().contains(TelephoneType.HOME)) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        }
        return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
    }
}
