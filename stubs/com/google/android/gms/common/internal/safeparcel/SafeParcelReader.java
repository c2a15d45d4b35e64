/*
 * Reads fields of a Parcel by their header ints. b reads the object header and returns where the
 * object ends. The fields are then read one by one: a(Parcel) gives a field's header, a(int) its
 * id, and a typed reader or F consumes it. q last checks that reading stopped exactly at that end.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stand-in for Play services' SafeParcelReader (not served here): reads the safe-parcel format,
 * an object header (id 0x4F45 and a size) followed by fields, each with a header int holding the
 * field id in its low 16 bits and the size in its high 16 bits (0xFFFF: the size follows as an
 * int). The callers use the app's shrunk one-letter names, and the library's own names for
 * four members; a shrunk name that stands for one of those hands on to it.
 */
public class SafeParcelReader {
    public static final int OBJECT_HEADER = 0x4F45;

    /** Thrown when the parcel does not hold what the header says. */
    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    private static int readSize(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return parcel.readInt();
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new ParseException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")", parcel);
        }
    }

    public static String createString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(position + size);
        return value;
    }

    public static int readInt(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static <T> ArrayList<T> createTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<T> list = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(position + size);
        return list;
    }

    // The app's shrunk names.

    /** Reads the object header and returns the position where the object ends. */
    public static int b(Parcel parcel) {
        int header = a(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != OBJECT_HEADER) {
            throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    /** The next field's header. */
    public static int a(Parcel parcel) {
        return parcel.readInt();
    }

    public static int a(int header) {
        return getFieldId(header);
    }

    public static String n(Parcel parcel, int header) {
        return createString(parcel, header);
    }

    /** A long field. */
    public static long B(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    /** A boolean field. */
    public static boolean r(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    /** A Boolean field, null when empty. */
    public static Boolean s(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        if (size != 4) {
            throw new ParseException("Expected size 4 got " + size, parcel);
        }
        return parcel.readInt() != 0;
    }

    public static int z(Parcel parcel, int header) {
        return readInt(parcel, header);
    }

    /** A parcelable field, null when empty. */
    public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(position + size);
        return value;
    }

    /** Skips a field of an id the reader does not know. */
    public static void F(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + readSize(parcel, header));
    }

    /** Checks that the object was read to its end. */
    public static void q(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end, parcel);
        }
    }
}
