/*
 * Turns BluetoothAdapter scan-mode and adapter-state integers into their constant names for log
 * lines. Both methods are pure lookups with no shared state.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

/** Names of Bluetooth scan modes and adapter states, for log text. */
public class BluetoothStateNames {

    /**
     * Any value outside the three scan modes still yields text that carries the number, so a log
     * line never loses the raw value. For example, 99 gives "SCAN_MODE_UNKNOWN(99)".
     */
    public static String scanModeName(int scanMode) {
        switch (scanMode) {
            case BluetoothAdapter.SCAN_MODE_NONE:
                return "SCAN_MODE_NONE";
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                return "SCAN_MODE_CONNECTABLE";
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                return "SCAN_MODE_CONNECTABLE_DISCOVERABLE";
            default:
                return "SCAN_MODE_UNKNOWN(" + scanMode + ")";
        }
    }

    /**
     * Uses the same scheme for the four adapter states. An unlisted value such as 99 gives
     * "STATE_UNKNOWN(99)".
     */
    public static String adapterStateName(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return "STATE_OFF";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "STATE_TURNING_ON";
            case BluetoothAdapter.STATE_ON:
                return "STATE_ON";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "STATE_TURNING_OFF";
            default:
                return "STATE_UNKNOWN(" + state + ")";
        }
    }
}
