package unnamed;

import android.os.Bundle;

/**
 * Stand-in for the Play services measurement result receiver (analytics is not rebuilt): the
 * caller's side, handed the answer of a measurement call as a Bundle.
 */
public interface AppMeasurementRequest {

    void onResult(Bundle result);
}
