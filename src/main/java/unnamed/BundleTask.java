/*
 * Runnable that, when run, passes its stored Bundle and owner to BundleHandler.handle.
 */
package unnamed;

import android.os.Bundle;

public final class BundleTask implements Runnable {

    public final BundleHandler owner;
    public final Bundle extras;

    public BundleTask(BundleHandler owner, Bundle extras) {
        this.owner = owner;
        this.extras = extras;
    }

    @Override
    public final void run() {
        BundleHandler.handle(this.owner, extras);
    }
}
