/*
 * Wraps a Uri as a key whose equality and hash both come from the uri through ObjectUtils.
 */
package unnamed;

import android.net.Uri;

public final class UriKey {
    public final Uri uri;

    public UriKey(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final boolean equals(Object obj) {
        // Null and objects of other types give false before the identity check.
        if (!(obj instanceof UriKey)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        return ObjectUtils.equal(((UriKey) obj).uri, this.uri);
    }

    @Override
    public final int hashCode() {
        return ObjectUtils.hashOf(new Object[]{this.uri});
    }
}
