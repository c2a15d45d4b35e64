/*
 * Result callback that removes its request pair from the owning cache, passing along the result,
 * and then hands back the same result object.
 */
package unnamed;

import android.util.Pair;

public final class PairResultCallback implements ResultCallback {
    public final RequestCache owner;
    public final Pair pair;

    public PairResultCallback(RequestCache owner, Pair pair) {
        this.owner = owner;
        this.pair = pair;
    }

    @Override
    public final Object apply(TaskResult result) {
        this.owner.removeRequest(this.pair, result);
        return result;
    }
}
