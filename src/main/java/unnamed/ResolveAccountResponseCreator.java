/*
 * Rebuilds a parcelled response by reading fields until the parcel position reaches the end value
 * read first. It then builds a zah from the code and request it found.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.zah;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int size = SafeParcelReader.b(parcel);
        // Fields absent from the parcel keep these defaults: code 0 and a null request.
        int code = 0;
        ResolveAccountRequest request = null;
        while (parcel.dataPosition() < size) {
            int header = SafeParcelReader.a(parcel);
            // Field 1 fills code and field 2 fills the nested request through its CREATOR; any
            // other field number is passed to F.
            switch (SafeParcelReader.a(header)) {
                case 1:
                    code = SafeParcelReader.z(parcel, header);
                    continue;
                case 2:
                    request = SafeParcelReader.a(parcel, header, ResolveAccountRequest.CREATOR);
                    continue;
                default:
                    SafeParcelReader.F(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.q(parcel, size);
        return new zah(code, request);
    }

    @Override
    public final Object[] newArray(int size) {
        // An array of the type this creator produces, with every element null.
        return new zah[size];
    }
}
