/*
 * Keeps the per-device values that calibration reads and writes. The constructor loads the saved
 * values from the shared preferences, and each missing one falls back to its default: gains of
 * 1.0, the default registers and a calibration time of 0. Every key passes through key(), which
 * adds the serial, so two devices never share stored values. resetCalibration and direct field
 * changes touch memory only; nothing is stored until saveExposure or saveGains commits, and clear
 * removes all stored keys.
 */
package unnamed;

import android.content.SharedPreferences;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * State of one connected nano colour camera: its connection state, calibration (sensor registers
 * and colour gains, kept in the preferences under the device serial), battery and the last raw
 * 224x224 Bayer frame.
 * <p>
 * state: 1 waiting for the button, 2 calibrating, 3 ready, 4 exposure search, 5 gain sampling,
 * 8 imaging.
 */
public class NanoDeviceState {
    /**
     * Width and height of the square raw frame, also used by bayerAt as the row stride.
     */
    public static final int FRAME_SIZE = 224;

    /** Sensor register values used until a calibration has been saved. */
    public static final int DEFAULT_REG3012 = 256;
    public static final int DEFAULT_REG3014 = 327;
    public static final int DEFAULT_REG300C = 434;

    public final String serial;
    public int state = 1;
    public int hardwareVersion;
    public int deviceId;
    public int flags;
    public int batteryLevel = -1;
    public boolean batteryWarned;
    /** Time of the last calibration, 0 when the device was never calibrated. */
    public long calibrationTime;
    public double redGain;
    public double greenGain;
    public double blueGain;
    public int reg3012;
    public int reg3014;
    public int reg300C;
    /** 3 selects the interpolating demosaic, any other value the nearest-neighbour one. */
    public int demosaicMode = 3;
    /** Last raw Bayer frame, FRAME_SIZE * FRAME_SIZE bytes. */
    public byte[] image;

    /**
     * Gains are stored as the long bit pattern of the double because preferences have no double
     * type, and saveGains uses the same encoding, so the two must change together. For a device
     * that was never saved, doubleToLongBits(1.0) comes back and decodes to a gain of exactly 1.0.
     */
    public NanoDeviceState(String serial) {
        this.serial = serial;
        SharedPreferences prefs = PrefsHelper.PREFS;
        calibrationTime = prefs.getLong(key("calibrationTime"), 0L);
        redGain = Double.longBitsToDouble(prefs.getLong(key("redGain"), Double.doubleToLongBits(1.0)));
        greenGain = Double.longBitsToDouble(prefs.getLong(key("greenGain"), Double.doubleToLongBits(1.0)));
        blueGain = Double.longBitsToDouble(prefs.getLong(key("blueGain"), Double.doubleToLongBits(1.0)));
        reg3012 = prefs.getInt(key("reg3012"), DEFAULT_REG3012);
        reg3014 = prefs.getInt(key("reg3014"), DEFAULT_REG3014);
        reg300C = prefs.getInt(key("reg300C"), DEFAULT_REG300C);
    }

    /**
     * Builds the preference key as nano_<serial>_<name>; serial AB12 and name redGain give
     * nano_AB12_redGain.
     */
    public String key(String name) {
        return "nano_" + serial + "_" + name;
    }

    public String getSerial() {
        return serial;
    }

    /** Bayer sample at (x, y), 0..255. */
    public int bayerAt(int x, int y) {
        // Row-major index: (3, 2) reads image[3 + 224 * 2] = image[451]. There is no bounds check,
        // so an x outside 0..223 reads from a neighbouring row, and image must be set before the
        // call.
        return bayerAtIndex(x + FRAME_SIZE * y);
    }

    public int bayerAtIndex(int index) {
        // The mask turns the signed byte into 0..255; a stored byte of -1 reads as 255.
        return image[index] & 0xff;
    }

    /**
     * Back to the default registers and neutral gains before a new calibration; the time of the
     * last saved calibration is kept.
     */
    public void resetCalibration() {
        reg3012 = DEFAULT_REG3012;
        reg3014 = DEFAULT_REG3014;
        reg300C = DEFAULT_REG300C;
        redGain = 1.0;
        greenGain = 1.0;
        blueGain = 1.0;
    }

    /**
     * Writes the three sensor registers to the device; it answers with onRegistersChanged once
     * the last one is written.
     */
    public void applyRegisters() {
        // Without a connected device nothing is sent, so no onRegistersChanged answer follows
        // either.
        NanoDevice device = ColorcatchApplication.getInstance().usbController;
        if (device == null) {
            return;
        }
        List<String> registers = new ArrayList<String>();
        // Each line is "REG=0x", then the address and the value as four upper-case hex digits;
        // reg3012 = 256 gives "REG=0x3012 0100". Locale.US keeps the digits ASCII on every device
        // locale.
        registers.add(String.format(Locale.US, "REG=0x%04X %04X", 0x3012, reg3012));
        registers.add(String.format(Locale.US, "REG=0x%04X %04X", 0x3014, reg3014));
        registers.add(String.format(Locale.US, "REG=0x%04X %04X", 0x300C, reg300C));
        device.setRegisters8(registers);
    }

    /**
     * Forgets the device's calibration: the saved values are removed and it must be calibrated
     * again.
     */
    public boolean clear() {
        // The in-memory values are reset as well, so the fields match the defaults that the next
        // constructor would load.
        resetCalibration();
        calibrationTime = 0;
        SharedPreferences.Editor editor = PrefsHelper.PREFS.edit();
        for (String name : new String[]{"calibrationTime", "redGain", "greenGain", "blueGain", "reg3012", "reg3014", "reg300C"}) {
            editor.remove(key(name));
        }
        // commit writes synchronously and returns whether the removal was stored.
        return editor.commit();
    }

    /**
     * calibrationTime is written from the field as it stands at this call, in the same commit as
     * the gains; the result is commit's success flag.
     */
    public boolean saveGains() {
        return PrefsHelper.PREFS.edit()
                .putLong(key("redGain"), Double.doubleToLongBits(redGain))
                .putLong(key("greenGain"), Double.doubleToLongBits(greenGain))
                .putLong(key("blueGain"), Double.doubleToLongBits(blueGain))
                .putLong(key("calibrationTime"), calibrationTime)
                .commit();
    }

    /**
     * The registers are committed apart from the gains, so a calibration that saves only one of
     * the two leaves the other at its previously stored values.
     */
    public boolean saveExposure() {
        return PrefsHelper.PREFS.edit()
                .putInt(key("reg3012"), reg3012)
                .putInt(key("reg3014"), reg3014)
                .putInt(key("reg300C"), reg300C)
                .commit();
    }

    /**
     * The hardware version byte holds the nano version in its high nibble (1 = FIRST,
     * 2 = SECOND) and the board in its low nibble, numbered the same way.
     */
    public static boolean isVersionOf(int hardwareVersion, NanoVersion version) {
        // Example: hardwareVersion 0x21 has high nibble 2, which matches SECOND (ordinal 1 + 1),
        // and low nibble 1, so isBoardOf with FIRST is true.
        return ((hardwareVersion >> 4) & 0x0f) == version.ordinal() + 1;
    }

    /**
     * Same scheme on the low nibble; a nibble of 0 or above 2 matches no NanoVersion.
     */
    public static boolean isBoardOf(int hardwareVersion, NanoVersion version) {
        return (hardwareVersion & 0x0f) == version.ordinal() + 1;
    }

    public String describe() {
        // One-line summary for logs. Locale.US keeps the decimal point in the gains, and
        // "calibrated" prints the raw time, 0 when the device was never calibrated.
        return String.format(Locale.US,
                "nano %s state=%d hw=0x%02X id=%d flags=0x%02X battery=%d gains R%.3f G%.3f B%.3f regs 3012=%d 3014=%d 300C=%d calibrated=%d",
                serial, state, hardwareVersion, deviceId, flags, batteryLevel, redGain, greenGain, blueGain, reg3012, reg3014,
                reg300C, calibrationTime);
    }

    @Override
    public String toString() {
        return describe();
    }
}
