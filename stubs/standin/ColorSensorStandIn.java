// Stand-in for the Colorcatch Bluetooth colour sensor (a device; not rebuilt). It has a name
// (the serial the app stores when it pairs) and an address, links to the app over the SPP
// stream it is given and sends each reading it is given as three bytes, red, green, blue, the
// format unnamed.ColorcatchDevice reads. Plain Java: a test or the start joins it to the app
// through Robolectric's ShadowBluetoothAdapter (bonded device, server socket) and
// ShadowBluetoothSocket (its input-stream feeder is the stream given to link()).
package standin;

import java.io.IOException;
import java.io.OutputStream;

public class ColorSensorStandIn {

    private final String name;
    private final String address;
    private OutputStream toApp;

    public ColorSensorStandIn(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** The sensor's Bluetooth name, which the app keeps as the paired serial. */
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** Links the sensor to the stream the app reads from. */
    public synchronized void link(OutputStream toApp) {
        this.toApp = toApp;
    }

    /** Drops the link; the app sees the end of its stream. */
    public synchronized void unlink() throws IOException {
        if (toApp != null) {
            toApp.close();
            toApp = null;
        }
    }

    /** The bytes of one reading. */
    public static byte[] reading(int red, int green, int blue) {
        return new byte[] { (byte) red, (byte) green, (byte) blue };
    }

    /** Measures a colour: sends its reading to the app. */
    public synchronized void measure(int red, int green, int blue) throws IOException {
        if (toApp == null) {
            throw new IOException("sensor not linked");
        }
        toApp.write(reading(red, green, blue));
        toApp.flush();
    }
}
