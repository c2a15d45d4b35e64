/*
 * Joins the app under Robolectric to a simulated USB camera and Bluetooth colour sensor, using the
 * shadows declared at the end, which call back into the static device state held here. attach must
 * run first for each application; it resets that state, and the other methods assume the
 * application, camera and sensor are set. A Link's two daemon threads move bytes between the
 * shadow connection's pipes and NanoCameraStandIn, while the test thread drives plugging,
 * permission answers and Bluetooth state. Fields shared between these threads are read and written
 * under the class lock.
 */
package host;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import standin.ColorSensorStandIn;
import standin.NanoCameraStandIn;

/**
 * The host's devices: the stand-in devices of stubs/standin joined to the app through
 * Robolectric's USB and Bluetooth shadows, the way Android joins real ones.
 * <ul>
 * <li>USB: {@link #plugInCamera()} puts the Nano camera stand-in on the bus (ShadowUsbManager) and
 * sends the attach broadcast. The app's permission request is held, as the system's dialog, until
 * {@link #answerUsbPermission(boolean)}. When the app opens the device and claims its interface,
 * two daemon threads carry the app's OUT transfers to NanoCameraStandIn.answer and the camera's
 * packets to the IN endpoint. {@link #setCameraButton(boolean)} presses or releases the camera's
 * button. {@link #unplugCamera()} sends the detach broadcast.</li>
 * <li>Bluetooth: the adapter is on and the sensor stand-in is a remote device in range.
 * {@link #sensorLinksToPhone()} is the sensor opening its link to the app's listening socket (as
 * it does to pair while the phone is discoverable); a link the app opens to it is joined to it.
 * {@link #setBluetooth(boolean)} turns the adapter off or on with the system's broadcast.</li>
 * </ul>
 * Shadows are registered in robolectric.properties. Threads are daemon threads; {@link #attach()}
 * acts once per application (per test).
 */
public final class Devices {

    /**
     * The device name given to the camera's UsbDevice.
     */
    public static final String CAMERA_USB_NAME = "/dev/bus/usb/001/002";
    /** Cameras made so far: each application (test) gets a new one, serial NANO0001, NANO0002... */
    private static int cameras;
    public static final String SENSOR_NAME = "Colorcatch 0001";
    /**
     * The sensor's Bluetooth address: attach gives the adapter's remote device at this address the
     * name SENSOR_NAME, and BluetoothDeviceShadow links only sockets to this address to the
     * sensor.
     */
    public static final String SENSOR_ADDRESS = "00:11:22:33:44:55";

    /**
     * The application attach last ran for. It is compared by identity so attach acts once per
     * application, and it is the Context for broadcasts, the USB manager and permission replies.
     */
    private static Application attachedTo;
    private static NanoCameraStandIn camera;
    private static UsbDevice cameraDevice;
    /**
     * Set by UsbManagerShadow.requestPermission and cleared when answered; a non-null value means
     * the app is waiting for a reply.
     */
    private static PendingIntent permissionRequest;
    /**
     * The current USB link, of which there is at most one; it is replaced on each claim and closed
     * on release, on unplug or on a new attach.
     */
    private static Link link;
    private static ColorSensorStandIn sensor;
    /**
     * The server socket the app last entered accept on; it is cleared when that socket closes.
     */
    private static BluetoothServerSocket listening;

    private Devices() {
    }

    /** The sensor in range of the phone's Bluetooth, the camera ready to plug in (once per application). */
    public static synchronized void attach() {
        Application app = RuntimeEnvironment.getApplication();
        // Each new Application means device state from the previous one must be reset.
        if (attachedTo == app) {
            return;
        }
        attachedTo = app;
        // A link left from the previous application still has running threads, and closing it
        // stops them.
        if (link != null) {
            link.close();
        }
        link = null;
        listening = null;
        permissionRequest = null;
        cameraDevice = null;
        // a new camera for each application: saved calibrations live on in PrefsHelper's static preferences
        camera = new NanoCameraStandIn(64, String.format("NANO%04d", ++cameras));
        sensor = new ColorSensorStandIn(SENSOR_ADDRESS);
        // Names the adapter's remote device at the sensor's address, so the app sees SENSOR_NAME
        // when it looks that device up.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SENSOR_ADDRESS)).setName(SENSOR_NAME);
    }

    public static NanoCameraStandIn camera() {
        return camera;
    }

    public static ColorSensorStandIn sensor() {
        return sensor;
    }

    // ----- USB

    /** Plugs the camera in: on the bus without permission, and the attach broadcast. */
    public static void plugInCamera() {
        // Endpoint 0x81 has the USB IN direction bit set and 0x01 is OUT; both are bulk endpoints
        // that use the camera's packet size.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, camera.getMaxPacketSize(), 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, camera.getMaxPacketSize(), 0);
        // A single vendor-specific interface holds both endpoints, inside a single configuration.
        UsbInterface iface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        iface.setEndpoints(new Parcelable[] { in, out });
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new Parcelable[] { iface });
        final String serial = camera.getSerial();
        // The serial reaches the app through the IUsbSerialReader stub, which returns the camera's
        // serial for any package name.
        cameraDevice = new UsbDevice.Builder(CAMERA_USB_NAME, NanoCameraStandIn.VENDOR_ID, NanoCameraStandIn.PRODUCT_ID,
                0, 0, 0, "Renrito", "Nano", "1.0", new UsbConfiguration[] { configuration }, serial,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        // Added without permission (false) so the app has to request it; answerUsbPermission adds
        // the device again with permission when it is granted.
        Shadows.shadowOf(usbManager()).addOrUpdateUsbDevice(cameraDevice, false);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, cameraDevice));
    }

    /** True while the app's permission request waits for the user. */
    public static synchronized boolean permissionAsked() {
        return permissionRequest != null;
    }

    /** The user's answer to the system's permission dialog, sent back through the app's PendingIntent. */
    public static void answerUsbPermission(boolean granted) throws PendingIntent.CanceledException {
        PendingIntent reply;
        // Taken and cleared under the lock so a request is answered once; permissionAsked reads
        // the same field.
        synchronized (Devices.class) {
            reply = permissionRequest;
            permissionRequest = null;
        }
        // Permission is set in the shadow before the reply is sent, so it already holds when the
        // app handles the reply.
        if (granted) {
            Shadows.shadowOf(usbManager()).addOrUpdateUsbDevice(cameraDevice, true);
        }
        // Sent with the application as the Context; the extras carry the device and whether
        // permission was granted.
        reply.send(attachedTo, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, cameraDevice)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        // Idles so the app's handling of the reply runs before this method returns.
        ShadowLooper.idleMainLooper();
    }

    /** Unplugs the camera: the link ends and the detach broadcast goes out. */
    public static void unplugCamera() {
        Link old;
        // The link is detached under the lock and closed outside it; a second unplug finds no link
        // to close.
        synchronized (Devices.class) {
            old = link;
            link = null;
        }
        if (old != null) {
            old.close();
        }
        // Removed from the shadow's device list before the broadcast, so the device is already
        // gone when the app handles the detach.
        Shadows.shadowOf(usbManager()).removeUsbDevice(cameraDevice);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, cameraDevice));
    }

    /** The camera's button pressed (true) or released: the camera sends its new status. */
    public static synchronized void setCameraButton(boolean pressed) {
        // The camera's state changes even with no link; its status packets are dropped when there
        // is no link or the link is silent.
        List<byte[]> packets = camera.setButton(pressed);
        if (link != null && !link.silent) {
            link.toApp.addAll(packets);
        }
    }

    /** A camera that stops answering (false) drops what the app sends it. */
    public static void cameraAnswers(boolean answers) {
        // Needs a current link. While silent, the reader thread drops OUT data without answering
        // and setCameraButton queues nothing.
        link.silent = !answers;
    }

    private static UsbManager usbManager() {
        // Uses attachedTo, so attach must have run first.
        return (UsbManager) attachedTo.getSystemService(Context.USB_SERVICE);
    }

    private static void broadcast(Intent intent) {
        attachedTo.sendBroadcast(intent);
        // Idles the main looper so the app's receivers run before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    private static synchronized void opened(UsbDeviceConnection connection) {
        // Only a connection to cameraDevice starts a link, and the device is read from the
        // connection's private mDevice field; a claim on any other device is ignored.
        if (camera != null && cameraDevice != null
                && cameraDevice.equals(ReflectionHelpers.getField(connection, "mDevice"))) {
            // A second claim replaces the link after closing the old link's threads.
            if (link != null) {
                link.close();
            }
            link = new Link(connection, camera);
        }
    }

    private static synchronized void released(UsbDeviceConnection connection) {
        // Compared by identity, so releasing an older connection does not end the current link.
        if (link != null && link.connection == connection) {
            link.close();
            link = null;
        }
    }

    /** Carries the app's OUT transfers to the camera and the camera's IN packets to the app. */
    private static final class Link {
        /**
         * Packets waiting for the app, filled by plugIn, by the reader thread and by
         * setCameraButton; the writer drains them in order.
         */
        final LinkedBlockingQueue<byte[]> toApp = new LinkedBlockingQueue<byte[]>();
        final UsbDeviceConnection connection;
        /**
         * Volatile because both threads and the test thread read these flags without the lock.
         */
        volatile boolean closed, silent;
        private final Thread reader, writer;

        Link(UsbDeviceConnection connection, final NanoCameraStandIn camera) {
            this.connection = connection;
            final ShadowUsbDeviceConnection usb = Shadows.shadowOf(connection);
            final InputStream fromApp = usb.getOutgoingDataStream();
            // The camera's plug-in packets are queued before the threads start, so they are the
            // first data the app reads.
            toApp.addAll(camera.plugIn());
            reader = new Thread("NanoCameraStandIn OUT") {
                @Override
                public void run() {
                    byte[] buffer = new byte[4096];
                    while (!closed) {
                        try {
                            int n = fromApp.read(buffer);
                            // End of stream means the pipe closed, and the reader stops.
                            if (n < 0) {
                                return;
                            }
                            if (!silent) {
                                // Copies only the n bytes read, because buffer is reused by the
                                // next read.
                                toApp.addAll(camera.answer(Arrays.copyOf(buffer, n)));
                            }
                        } catch (IOException e) {
                            // the pipe's last writer thread ended while no data waited: read on
                        }
                    }
                }
            };
            writer = new Thread("NanoCameraStandIn IN") {
                @Override
                public void run() {
                    try {
                        while (!closed) {
                            // Blocks until a packet is queued; close interrupts this wait, and the
                            // thread ends through the InterruptedException.
                            byte[] packet = toApp.take();
                            while (!closed) {
                                try {
                                    // The same packet is retried every 20 ms until the shadow
                                    // accepts it, so packets keep their order.
                                    usb.writeIncomingData(packet);
                                    // a pipe's reader wakes on flush, else only after 1 s
                                    flush(Shadow.extract(connection.requestWait()), "incomingDataPipedOutputStream");
                                    break;
                                } catch (IllegalStateException e) {
                                    // the app has not queued its first IN request yet
                                    Thread.sleep(20);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // unplugged
                    }
                }
            };
            reader.setDaemon(true);
            writer.setDaemon(true);
            reader.start();
            writer.start();
        }

        /**
         * Flushes the PipedOutputStream held in the shadow's private field named by pipe, so a
         * reader waiting on that pipe wakes at once.
         */
        static void flush(Object shadow, String pipe) {
            try {
                ((java.io.OutputStream) ReflectionHelpers.getField(shadow, pipe)).flush();
            } catch (IOException e) {
                // closed: nothing waits on it
            }
        }

        void close() {
            // The flag ends both loops, and the interrupts wake either thread from a blocking wait
            // so it checks the flag.
            closed = true;
            writer.interrupt();
            reader.interrupt();
        }
    }

    // ----- Bluetooth

    /** Turns the adapter off or on, with the system's state broadcasts. */
    public static void setBluetooth(boolean on) {
        // The shadow's state changes first, so a receiver that queries the adapter during the
        // broadcasts finds the new state.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // Two broadcasts in order, each followed by a looper idle: TURNING_ON then ON, or
        // TURNING_OFF then OFF.
        int[] states = on ? new int[] { BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON }
                : new int[] { BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF };
        for (int state : states) {
            broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
    }

    /**
     * The sensor opens its link to the app's listening socket and bonds with the phone (waits up to
     * 5 s for the app to listen). Returns false when the app does not listen.
     */
    public static boolean sensorLinksToPhone() throws Exception {
        BluetoothServerSocket server = null;
        // Polls listening every 50 ms, at most 100 times (about 5 s); the lock is held only while
        // reading the field, so the app's thread can set it in between.
        for (int i = 0; i < 100 && server == null; i++) {
            synchronized (Devices.class) {
                server = listening;
            }
            if (server == null) {
                Thread.sleep(50);
            }
        }
        if (server == null) {
            return false;
        }
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SENSOR_ADDRESS);
        // The sensor is made the only bonded device before the connection is delivered.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(remote)));
        // deviceConnected hands a socket to the app's pending accept, and the sensor writes to the
        // app through that socket's input stream feeder.
        sensor.link(Shadows.shadowOf(Shadows.shadowOf(server).deviceConnected(remote)).getInputStreamFeeder());
        return true;
    }

    /**
     * Closing clears the field only for the socket it records, so an older socket closing after a
     * newer accept leaves the newer one in place.
     */
    private static synchronized void listening(BluetoothServerSocket server, boolean open) {
        if (open) {
            listening = server;
        } else if (listening == server) {
            listening = null;
        }
    }

    // ----- Shadows (robolectric.properties)

    /** Sets the request's endpoint, as the framework's initialize does. */
    @Implements(UsbRequest.class)
    public static class UsbRequestShadow extends ShadowUsbRequest {
        @RealObject
        UsbRequest request;

        @Implementation
        @Override
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            // Stores the endpoint in the request's mEndpoint field before the shadow's own
            // initialize, so the request reports the endpoint it was set up for.
            ReflectionHelpers.setField(request, "mEndpoint", endpoint);
            return super.initialize(connection, endpoint);
        }
    }

    /** The device's serial string; claiming the interface starts the link to the stand-in. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbDeviceConnectionShadow extends ShadowUsbDeviceConnection {
        @RealObject
        UsbDeviceConnection connection;

        @Implementation
        protected String getSerial() {
            // Returns the serial of the device the connection was opened on, read from the
            // connection's private mDevice field.
            UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
            return device.getSerialNumber();
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            int sent = super.bulkTransfer(endpoint, buffer, length, timeout);
            // After each transfer the outgoing pipe is flushed, so the link's reader thread wakes
            // at once instead of after the pipe's timed wait.
            Link.flush(this, "outgoingDataPipedOutputStream");
            return sent;
        }

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            // The shadow claims first and the link starts afterwards, so the link exists by the
            // time the app's claim returns; the claim's result is returned whether or not a link
            // was made.
            boolean claimed = super.claimInterface(intf, force);
            opened(connection);
            return claimed;
        }

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface intf) {
            // The link is closed before the shadow releases the interface.
            released(connection);
            return super.releaseInterface(intf);
        }
    }

    /** The system's permission dialog: the request waits for answerUsbPermission. */
    @Implements(UsbManager.class)
    public static class UsbManagerShadow extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            synchronized (Devices.class) {
                // Only records the PendingIntent; no reply is sent until answerUsbPermission, as
                // with a dialog waiting for the user.
                permissionRequest = pi;
            }
        }
    }

    /** The phone's Bluetooth is on from the start, as the application finds it when it is created. */
    @Implements(BluetoothAdapter.class)
    public static class BluetoothAdapterShadow extends ShadowBluetoothAdapter {
        public BluetoothAdapterShadow() {
            // Set in the constructor so every adapter shadow starts on; setBluetooth can turn it
            // off.
            setState(BluetoothAdapter.STATE_ON);
        }
    }

    /** A link the app opens to the sensor reaches the sensor stand-in. */
    @Implements(BluetoothDevice.class)
    public static class BluetoothDeviceShadow extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Makes the socket through ShadowBluetoothSocket's static create method, called by
            // reflection.
            BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                    ClassParameter.from(BluetoothDevice.class, device));
            // Only sockets to the sensor's address get a sensor link; any other socket is returned
            // without one.
            if (sensor != null && sensor.getAddress().equals(device.getAddress())) {
                sensor.link(Shadows.shadowOf(socket).getInputStreamFeeder());
            }
            return socket;
        }
    }

    /** Tells the host which socket the app listens on. */
    @Implements(BluetoothServerSocket.class)
    public static class BluetoothServerSocketShadow extends ShadowBluetoothServerSocket {
        @RealObject
        BluetoothServerSocket server;

        @Implementation
        @Override
        protected BluetoothSocket accept(int timeout) throws IOException {
            // Recorded before the shadow's accept waits, so sensorLinksToPhone can find the socket
            // while the app waits.
            listening(server, true);
            return super.accept(timeout);
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            // Cleared before the shadow closes the socket.
            listening(server, false);
            super.close();
        }
    }
}
