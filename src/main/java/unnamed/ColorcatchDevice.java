/*
 * Keeps one sensor link alive with three kinds of worker thread: an accept thread waits for
 * incoming links, a connect thread dials the bonded sensor, and a connected thread reads measures.
 * Each thread reports back through a synchronized method of the single instance (connected,
 * connectionFailed or connectionLost). Those methods compare the calling thread with the current
 * one, so a replaced or cancelled thread changes nothing. start always cancels every thread before
 * opening new ones, and every listener event is posted to the main thread through one handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The Colorcatch Bluetooth colour sensor, reached over the Serial Port Profile (RFCOMM), one
 * instance for the whole application.
 * <p>
 * States (getState): 0 stopped, 1 waiting for the sensor, 2 connecting, 3 connected, 4 Bluetooth
 * off (set by the application's Bluetooth receiver).
 * <p>
 * Pairing: startDiscovery() waits for a new sensor. While the phone is discoverable the sensor
 * opens an SPP link to it; its name becomes the paired serial (ApplicationState.colorcatchSN) and
 * the listener hears onColorcatchPaired. Later, start() connects to that bonded sensor again and
 * keeps waiting for it; a link from any other device is refused.
 * <p>
 * Readings: every three bytes the sensor sends are one measure, red, green and blue, handed to
 * onDataReceived as the signed byte values (callers mask them with 0xff).
 * <p>
 * Listener callbacks (onBluetoothOn/Off, onColorcatchPaired, onDeviceConnected/Disconnected,
 * onDataReceived and onDiscoverableEnded) run on the main thread.
 */
public class ColorcatchDevice {

    /**
     * Also used as the service record name when listening.
     */
    private static final String TAG = "ColorcatchDevice";

    /** The Serial Port Profile service class. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_BLUETOOTH_OFF = 4;

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static ColorcatchDevice instance;

    /**
     * Listener calls are posted here, so they run on the main thread whichever worker thread
     * produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = STATE_NONE;
    private Listener listener;
    /**
     * Set by startDiscovery and cleared by stop or by the first accepted link. While it is true,
     * start does not dial the old sensor, and any incoming link becomes the paired sensor.
     */
    private boolean discovering;

    /**
     * At most one thread of each kind is current. Each field is replaced only under the object
     * lock, and the callback methods compare against these fields.
     */
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    private ColorcatchDevice() {
    }

    public static synchronized ColorcatchDevice getInstance() {
        if (instance == null) {
            instance = new ColorcatchDevice();
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    /** True when a sensor has been paired (its serial is stored). */
    public static boolean isPaired() {
        String serial = getPairedSerial();
        return StringUtils.isNotEmpty(serial);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        // The log shows the transition, for example "state 1 -> 3".
        Diagnostics.log(Log.VERBOSE, TAG, "state " + this.state + " -> " + state);
        this.state = state;
        // the application's flag that screens read (the painting screen takes measured colours
        // from this sensor while it is set)
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (app != null) {
            app.colorcatchConnected = state == STATE_CONNECTED;
        }
    }

    public synchronized Listener getListener() {
        return listener;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Waits for the sensor and, when one is paired and bonded, connects to it.
     */
    @SuppressLint("MissingPermission")
    public synchronized void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Cancelling first closes any earlier server socket and link before new ones are opened,
        // so a repeated start leaves only one set of threads.
        cancelThreads();
        // A null adapter means the phone has no Bluetooth. State 4 is set and no thread is
        // started.
        if (adapter == null || !adapter.isEnabled()) {
            setState(STATE_BLUETOOTH_OFF);
            return;
        }
        // State 1 comes first because connect moves it to 2, and a failed dial returns it to 1
        // while the accept thread keeps waiting.
        setState(STATE_LISTEN);
        acceptThread = new AcceptThread(adapter);
        acceptThread.start();

        String serial = getPairedSerial();
        if (!discovering && StringUtils.isNotEmpty(serial) && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Matching by name or by address follows connected(), which stores the device
                // name, or the address when the name is null.
                if (serial.equals(device.getName()) || serial.equals(device.getAddress())) {
                    connect(device);
                    break;
                }
            }
        }
    }

    /**
     * Waits for a new sensor: the next one that links to this phone becomes the paired sensor.
     * The caller makes the phone discoverable so that the sensor can find it.
     */
    public synchronized void startDiscovery() {
        // Set before start, so start skips dialing the old sensor and connected treats the next
        // link as a new pairing.
        discovering = true;
        start();
    }

    /**
     * Ends every link. State 0 follows, also after state 4: the application's Bluetooth receiver
     * starts the device again when the adapter is back on only from state 0 or 1.
     */
    public synchronized void stop() {
        discovering = false;
        cancelThreads();
        setState(STATE_NONE);
    }

    private synchronized void connect(BluetoothDevice device) {
        // A previous dial is cancelled. Its failure report is then ignored, because
        // connectionFailed checks that the reporting thread is still current.
        if (connectThread != null) {
            connectThread.cancel();
        }
        setState(STATE_CONNECTING);
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    @SuppressLint("MissingPermission")
    private synchronized void connected(BluetoothSocket socket) {
        BluetoothDevice remote = socket.getRemoteDevice();
        String name = remote.getName() != null ? remote.getName() : remote.getAddress();
        String serial = getPairedSerial();
        boolean newPairing = discovering || StringUtils.isEmpty(serial);
        // For example, with serial "sensor A" stored and no discovery running, a link from a
        // device named "other" is closed. The state returns to 1 if a dial was in progress.
        if (!newPairing && !serial.equals(name) && !serial.equals(remote.getAddress())) {
            Diagnostics.log(Log.WARN, TAG, "Refused link from " + name + ", paired sensor is " + serial);
            closeQuietly(socket);
            if (state == STATE_CONNECTING) {
                setState(STATE_LISTEN);
            }
            return;
        }
        connectThread = null;
        // An existing link is replaced. Its read loop ends when the socket closes, and its
        // connectionLost finds a different current thread and does nothing.
        if (connectedThread != null) {
            connectedThread.cancel();
        }
        // Both events are posted in order, so the listener hears onColorcatchPaired before
        // onDeviceConnected.
        if (newPairing) {
            discovering = false;
            setPairedSerial(name);
            notifyListener(CALLBACK_PAIRED, null);
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        // The accept thread keeps running while connected, so later incoming links still reach
        // connected().
        setState(STATE_CONNECTED);
        notifyListener(CALLBACK_CONNECTED, null);
    }

    /**
     * Reports from a replaced thread are ignored. Only a dial in state 2 falls back to state 1;
     * states 0 and 4 set by stop or start stay as they are.
     */
    private synchronized void connectionFailed(ConnectThread thread) {
        if (connectThread == thread) {
            connectThread = null;
            if (state == STATE_CONNECTING) {
                setState(STATE_LISTEN);
            }
        }
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        // cancelThreads clears connectedThread before cancelling it, so a link closed by stop or
        // start returns here without a disconnect event or a restart.
        if (connectedThread != thread) {
            return;
        }
        connectedThread = null;
        notifyListener(CALLBACK_DISCONNECTED, null);
        // Waits for the sensor again, unless stopped or Bluetooth is off.
        if (state == STATE_CONNECTED) {
            start();
        }
    }

    /**
     * Called only from synchronized methods, so the caller already holds the object lock.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            // The field is cleared before cancel so that the ending thread's connectionLost sees
            // it is no longer current.
            ConnectedThread old = connectedThread;
            connectedThread = null;
            old.cancel();
        }
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    /**
     * Codes that only select the listener method inside the posted runnable.
     */
    private static final int CALLBACK_PAIRED = 0;
    private static final int CALLBACK_CONNECTED = 1;
    private static final int CALLBACK_DISCONNECTED = 2;
    private static final int CALLBACK_DATA = 3;

    private void notifyListener(final int callback, final int[] values) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it is posted. A listener
                // set in between receives the event, and with none the event is dropped.
                Listener l = getListener();
                if (l == null) {
                    return;
                }
                switch (callback) {
                    case CALLBACK_PAIRED:
                        l.onColorcatchPaired(ColorcatchDevice.this);
                        break;
                    case CALLBACK_CONNECTED:
                        l.onDeviceConnected(ColorcatchDevice.this);
                        break;
                    case CALLBACK_DISCONNECTED:
                        l.onDeviceDisconnected(ColorcatchDevice.this);
                        break;
                    case CALLBACK_DATA:
                        l.onDataReceived(ColorcatchDevice.this, values);
                        break;
                }
            }
        });
    }

    private static String getPairedSerial() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ApplicationState appState = app != null ? app.applicationState : null;
        // Returns null when the application or its state is missing.
        return appState != null ? appState.getColorcatchSN() : null;
    }

    private static void setPairedSerial(String serial) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ApplicationState appState = app != null ? app.applicationState : null;
        if (appState != null) {
            // The serial is saved with update, so the next start can find the bonded sensor.
            // Without application state the pairing is not kept.
            appState.setColorcatchSN(serial);
            appState.update();
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Diagnostics.log(Log.DEBUG, TAG, "close failed", e);
        }
    }

    /** Waits for the sensor to open the link. */
    private class AcceptThread extends Thread {
        /**
         * Null when listening failed, in which case run ends at once.
         */
        private final BluetoothServerSocket serverSocket;
        /**
         * volatile so the accept loop sees a cancel made from another thread.
         */
        private volatile boolean cancelled;

        @SuppressLint("MissingPermission")
        AcceptThread(BluetoothAdapter adapter) {
            BluetoothServerSocket tmp = null;
            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord(TAG, SPP_UUID);
            } catch (IOException | SecurityException e) {
                Diagnostics.log(Log.ERROR, TAG, "listen failed", e);
            }
            serverSocket = tmp;
            setName("ColorcatchAccept");
            setDaemon(true);
        }

        @Override
        public void run() {
            // accept blocks until a link arrives, and after each link the loop waits for the next.
            // cancel closes the server socket, which makes accept throw and ends the loop.
            while (!cancelled && serverSocket != null) {
                BluetoothSocket socket;
                try {
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    // The log is skipped for an end caused by cancel.
                    if (!cancelled) {
                        Diagnostics.log(Log.DEBUG, TAG, "accept ended", e);
                    }
                    return;
                }
                if (socket != null && !cancelled) {
                    connected(socket);
                }
            }
        }

        void cancel() {
            cancelled = true;
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                Diagnostics.log(Log.DEBUG, TAG, "close failed", e);
            }
        }
    }

    /** Opens the link to the paired sensor. */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;

        @SuppressLint("MissingPermission")
        ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException | SecurityException e) {
                Diagnostics.log(Log.ERROR, TAG, "socket failed", e);
            }
            socket = tmp;
            setName("ColorcatchConnect");
            setDaemon(true);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            // A missing socket is reported as a failure so that the state leaves 2.
            if (socket == null) {
                connectionFailed(this);
                return;
            }
            try {
                // connect blocks until the link is up or fails. cancel closes the socket, which
                // makes connect throw, and connectionFailed then ignores the report if the thread
                // was replaced.
                socket.connect();
            } catch (IOException | SecurityException e) {
                Diagnostics.log(Log.DEBUG, TAG, "connect failed", e);
                closeQuietly(socket);
                connectionFailed(this);
                return;
            }
            // connected may still refuse the link if the device is not the paired sensor.
            connected(socket);
        }

        void cancel() {
            if (socket != null) {
                closeQuietly(socket);
            }
        }
    }

    /** Reads the measures while the link is up. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            setName("ColorcatchConnected");
            setDaemon(true);
        }

        @Override
        public void run() {
            // filled counts the bytes of the current measure across partial reads. Reads of 2
            // bytes then 1 byte give one measure, the same as a single read of 3. Because each
            // request asks only for the bytes still missing, the buffer never overfills.
            byte[] measure = new byte[3];
            int filled = 0;
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    int read = in.read(measure, filled, measure.length - filled);
                    // -1 means the sensor closed the link.
                    if (read < 0) {
                        break;
                    }
                    filled += read;
                    if (filled == measure.length) {
                        filled = 0;
                        // A fresh array is posted for each measure, so later reads into the buffer
                        // never change values already handed on. A byte of 0xC8 arrives as -56,
                        // and -56 & 0xff gives 200.
                        notifyListener(CALLBACK_DATA, new int[] { measure[0], measure[1], measure[2] });
                    }
                }
            } catch (IOException e) {
                Diagnostics.log(Log.DEBUG, TAG, "link ended", e);
            }
            // The socket is closed and the loss is reported. connectionLost ignores the report
            // when this thread was replaced or cancelled.
            closeQuietly(socket);
            connectionLost(this);
        }

        void cancel() {
            closeQuietly(socket);
        }
    }

    /**
     * Events of the sensor. BaseActivity implements every method with its default behaviour.
     */
    public interface Listener {
        void onBluetoothOn(ColorcatchDevice device);

        void onBluetoothOff(ColorcatchDevice device);

        void onColorcatchPaired(ColorcatchDevice device);

        void onDeviceConnected(ColorcatchDevice device);

        void onDeviceDisconnected(ColorcatchDevice device);

        /** One measure: red, green, blue as signed byte values. */
        void onDataReceived(ColorcatchDevice device, int[] values);

        /** The phone stopped being discoverable while no sensor was linked. */
        default void onDiscoverableEnded(ColorcatchDevice device) {
        }
    }
}
