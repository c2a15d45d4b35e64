/*
 * Parcelable.Creator for zal. createFromParcel reads fields up to an end position, choosing each
 * one by its field id, and builds a zal from an int, a String and a list of zam; newArray makes
 * typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;

import java.util.ArrayList;

public final class ZalCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel keep these defaults: 0, null and null.
        int i = 0;
        String str = null;
        int end = SafeParcelReader.b(parcel);
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
            // Field order in the parcel does not matter, and a repeated id overwrites the earlier
            // value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    // List elements are built by zam.CREATOR.
                    arrayList = SafeParcelReader.createTypedList(parcel, header, zam.CREATOR);
                    break;
                // Any field id other than 1, 2 or 3 is handed to F.
                default:
                    SafeParcelReader.F(parcel, header);
                    break;
            }
        }
        SafeParcelReader.q(parcel, end);
        return new zal(i, str, arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a zal array rather than an Object array, so callers get the element type they
        // expect.
        return new zal[i];
    }
}
