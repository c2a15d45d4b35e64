// Stand-in for the Colorcatch Bluetooth colour sensor (a device; not rebuilt). It has an
// address, links to the app over the SPP stream it is given and sends each reading it is given
// as three bytes, red, green, blue, the format unnamed.ColorcatchDevice reads. Plain Java: a test or the start joins it to the app
// through Robolectric's ShadowBluetoothAdapter (bonded device, server socket) and
// ShadowBluetoothSocket (its input-stream feeder is the stream given to link()).
package standin;

import java.io.IOException;
import java.io.OutputStream;

public class ColorSensorStandIn {

    private final String address;
    private OutputStream toApp;

    public ColorSensorStandIn(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /** Links the sensor to the stream the app reads from. */
    public synchronized void link(OutputStream toApp) {
        this.toApp = toApp;
    }

    /** Measures a colour: sends its reading to the app. */
    public synchronized void measure(int red, int green, int blue) throws IOException {
        if (toApp == null) {
            throw new IOException("sensor not linked");
        }
        toApp.write(new byte[] { (byte) red, (byte) green, (byte) blue });
        toApp.flush();
    }
}
