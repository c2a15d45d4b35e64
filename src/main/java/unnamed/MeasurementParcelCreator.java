/*
 * Rebuilds a zzm object from a Parcel. createFromParcel reads id-tagged entries while
 * parcel.dataPosition() is below the value held in end, storing each recognised id in its own
 * local and handing any other id to SafeParcelReader.F. It then builds zzm from those locals in id
 * order. newArray supplies zzm arrays of the requested size, as Parcelable.Creator requires.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzm;

public final class MeasurementParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
        // These starting values are what zzm receives for any id absent from the parcel. field9,
        // field16 and field17 start true, and field11 starts at a nonzero constant rather than 0.
        long field6 = 0L;
        long field7 = 0L;
        long field13 = 0L;
        long field14 = 0L;
        long field22 = 0L;
        String field2 = null;
        String field3 = null;
        String field4 = null;
        String field5 = null;
        String field8 = null;
        String field12 = null;
        String field19 = null;
        Boolean field21 = null;
        long field11 = 0xffffffff80000000L;
        boolean field9 = true;
        boolean field10 = false;
        int field15 = 0;
        boolean field16 = true;
        boolean field17 = true;
        boolean field18 = false;
        // read the fields by their id until the end of the object
        while (parcel.dataPosition() < end) 
        {
            int header = SafeParcelReader.a(parcel);
            // Dispatch uses a value taken from the header, not the header itself. Ids 1 and 20
            // have no case and fall to the default branch together with any other unknown id.
            switch (SafeParcelReader.a(header)) {
            case 2:
                field2 = SafeParcelReader.n(parcel, header);
                break;

            case 3:
                field3 = SafeParcelReader.n(parcel, header);
                break;

            case 4:
                field4 = SafeParcelReader.n(parcel, header);
                break;

            case 5:
                field5 = SafeParcelReader.n(parcel, header);
                break;

            case 6:
                field6 = SafeParcelReader.B(parcel, header);
                break;

            case 7:
                field7 = SafeParcelReader.B(parcel, header);
                break;

            case 8:
                field8 = SafeParcelReader.n(parcel, header);
                break;

            case 9:
                field9 = SafeParcelReader.r(parcel, header);
                break;

            case 10:
                field10 = SafeParcelReader.r(parcel, header);
                break;

            case 11:
                field11 = SafeParcelReader.B(parcel, header);
                break;

            case 12:
                field12 = SafeParcelReader.n(parcel, header);
                break;

            case 13:
                field13 = SafeParcelReader.B(parcel, header);
                break;

            case 14:
                field14 = SafeParcelReader.B(parcel, header);
                break;

            case 15:
                field15 = SafeParcelReader.z(parcel, header);
                break;

            case 16:
                field16 = SafeParcelReader.r(parcel, header);
                break;

            case 17:
                field17 = SafeParcelReader.r(parcel, header);
                break;

            case 18:
                field18 = SafeParcelReader.r(parcel, header);
                break;

            case 19:
                field19 = SafeParcelReader.n(parcel, header);
                break;

            case 21:
                field21 = SafeParcelReader.s(parcel, header);
                break;

            case 22:
                field22 = SafeParcelReader.B(parcel, header);
                break;

            // Each id without a case is passed to SafeParcelReader.F along with its header.
            default:
                SafeParcelReader.F(parcel, header);
                break;
            }
        }
        // Called once after the loop with the same end value, before the object is built.
        SafeParcelReader.q(parcel, end);
        // Arguments follow id order from 2 to 22, skipping 20. Adding an id means adding a local,
        // a case and an argument at the matching place in the zzm constructor.
        return new zzm(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field17, field18, field19, field21, field22);
    }

    @Override
    public final Object[] newArray(int i) {
        // Creates an array of length i whose elements are all null, as Java array creation does.
        return new zzm[i];
    }
}
