/*
 * Builds a plain alert with an OK button, and its message is put together from the state that the
 * application's usbController holds. Lines are added only when a device with a status is present,
 * so without one the dialog shows its title and an empty message. The hardware line passes the raw
 * version byte to StringUtils.getHardwareName.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colordesign.R;

/**
 * Shows the connected Nano's serial number, hardware and last battery level.
 */
public class NanoSerialDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder message = new StringBuilder();
        NanoDevice device = ColorcatchApplication.getInstance().usbController;
        if (device != null && device.status != null) {
            NanoDeviceState state = device.status;
            message.append(getString(R.string.nano_info_serial, state.getSerial()));
            message.append('\n').append(getString(R.string.nano_info_hardware,
                    StringUtils.getHardwareName(state.hardwareVersion)));
            // The level starts at -1, so the battery line stays hidden until a real level has been
            // set.
            if (state.batteryLevel >= 0) {
                message.append('\n').append(getString(R.string.nano_info_battery, state.batteryLevel));
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.nano_info_title)
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
