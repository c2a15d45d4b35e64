// Stand-in for the USB "Nano" colour camera (a device; not rebuilt). It answers the frames the
// app's NanoDevice sends with the frames the device would send back, per the framing of
// unnamed.UsbPacket: handshake, data session, battery, button, LEDs, register reads and writes,
// and a 224x224 Bayer image of the colour it is given (with a sensor's noise). Plain Java: a
// test or the start joins it to the app through Robolectric's ShadowUsbManager /
// ShadowUsbDeviceConnection, handing it the bytes the app wrote to the OUT endpoint and writing
// the packets it returns to the IN one (each a whole IN packet, as ShadowUsbRequest.queue reads
// exactly one packet's length).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NanoCameraStandIn {

    /** Vendor and product id the app accepts. */
    public static final int VENDOR_ID = 11115;
    public static final int PRODUCT_ID = 1024;

    public static final int IMAGE_SIZE = 224;

    private static final int START = 0x55;

    private final int maxPacketSize;
    private final String serial;

    private int red = 250, green = 250, blue = 250;
    private int batteryLevel = 80;
    private int hardwareVersion = 0x11;
    private int deviceId = 1;
    private int flags;
    private int ledMode;
    private boolean pressed;
    private final Map<Integer, Integer> registers = new HashMap<Integer, Integer>();

    private int transaction;
    private int sessionId = 1;
    private final List<String> log = new ArrayList<String>();

    /** Bytes written by the app and not yet forming a whole frame. */
    private byte[] pending = new byte[0];

    /**
     * @param maxPacketSize size of every IN packet (the IN endpoint's max packet size, 64 or
     *                      512); the image is sent in packets of this size
     * @param serial        the USB serial string
     */
    public NanoCameraStandIn(int maxPacketSize, String serial) {
        this.maxPacketSize = maxPacketSize;
        this.serial = serial;
    }

    // ----- What the camera sees and reports

    public synchronized void setColor(int red, int green, int blue) {
        this.red = red & 0xFF;
        this.green = green & 0xFF;
        this.blue = blue & 0xFF;
    }

    /** The button pressed (true) or released: returns the IN packets that report its new status. */
    public synchronized List<byte[]> setButton(boolean pressed) {
        this.pressed = pressed;
        return padded(Arrays.asList(buttonFrame()));
    }

    public synchronized void setBatteryLevel(int level) {
        this.batteryLevel = level;
    }

    public String getSerial() {
        return serial;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public synchronized int getLedMode() {
        return ledMode;
    }

    /** One line per command received, e.g. "data 0x83". */
    public synchronized List<String> getLog() {
        return new ArrayList<String>(log);
    }

    // ----- Transfers

    /** The packets the camera sends when plugged in: the detect byte. */
    public synchronized List<byte[]> plugIn() {
        ledMode = 0;
        pending = new byte[0];
        List<byte[]> out = new ArrayList<byte[]>();
        out.add(new byte[] { START, 2, 0x00, (byte) 0xEE, checksum(new byte[] { 2, 0x00, (byte) 0xEE }) });
        return padded(out);
    }

    /**
     * Takes bytes the app wrote to the OUT endpoint (one transfer, or any piece of the stream)
     * and returns the IN packets that answer them, in order, each of maxPacketSize bytes. Zero
     * padding between frames is skipped; a frame with a bad checksum is dropped.
     */
    public synchronized List<byte[]> answer(byte[] sent) {
        List<byte[]> out = new ArrayList<byte[]>();
        byte[] all = Arrays.copyOf(pending, pending.length + sent.length);
        System.arraycopy(sent, 0, all, pending.length, sent.length);
        int i = 0;
        while (i < all.length) {
            if ((all[i] & 0xFF) != START) {
                i++;
                continue;
            }
            if (i + 2 > all.length) {
                break;
            }
            int length;
            int head;
            if (all[i + 1] == 0) {
                if (i + 4 > all.length) {
                    break;
                }
                length = ((all[i + 2] & 0xFF) << 8) | (all[i + 3] & 0xFF);
                head = 4;
            } else {
                length = all[i + 1] & 0xFF;
                head = 2;
            }
            int end = i + head + length + 1;
            if (end > all.length) {
                break;
            }
            byte[] summed = Arrays.copyOfRange(all, i + 1, end - 1);
            if (checksum(summed) == all[end - 1]) {
                handleFrame(Arrays.copyOfRange(all, i + head, end - 1), out);
            } else {
                log.add("bad checksum");
            }
            i = end;
        }
        pending = Arrays.copyOfRange(all, i, all.length);
        return padded(out);
    }

    /** Every IN transfer is one whole packet of maxPacketSize bytes, zero after its frame. */
    private List<byte[]> padded(List<byte[]> packets) {
        List<byte[]> out = new ArrayList<byte[]>(packets.size());
        for (byte[] packet : packets) {
            out.add(packet.length < maxPacketSize ? Arrays.copyOf(packet, maxPacketSize) : packet);
        }
        return out;
    }

    /** body = lingo, command, two transaction bytes, payload. */
    private void handleFrame(byte[] body, List<byte[]> out) {
        if (body.length < 2) {
            return;
        }
        int command = body[1] & 0xFF;
        byte[] payload = body.length > 4 ? Arrays.copyOfRange(body, 4, body.length) : new byte[0];
        switch (command) {
            case 0xEE:
                // detect answered: start the identification
                log.add("detect");
                out.add(frame(0x38, nextTransaction(), new byte[0]));
                break;
            case 0x02:
                // app's ack: payload status, acked command
                if (payload.length >= 2 && (payload[1] & 0xFF) == 0x38) {
                    log.add("identified");
                    out.add(frame(0x11, nextTransaction(), new byte[0]));
                }
                break;
            case 0x12:
                log.add("max payload");
                break;
            case 0x3F:
                if (payload.length >= 2) {
                    sessionId = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
                }
                log.add("session open");
                out.add(accessoryAck(0x3F));
                break;
            case 0x40:
                log.add("session start");
                out.add(accessoryAck(0x40));
                break;
            case 0x43:
                out.add(accessoryAck(0x43));
                if (payload.length > 2) {
                    handleData(Arrays.copyOfRange(payload, 2, payload.length), out);
                }
                break;
            default:
                log.add(String.format("unknown 0x%02X", command));
                break;
        }
    }

    private void handleData(byte[] data, List<byte[]> out) {
        int command = data[0] & 0xFF;
        log.add(String.format("data 0x%02X", command));
        switch (command) {
            case 0xB0:
                out.add(buttonFrame());
                break;
            case 0xF0:
                out.add(dataFrame(0x70, new byte[] { (byte) batteryLevel }));
                break;
            case 0x80:
                out.add(dataFrame(0x00, new byte[] { (byte) hardwareVersion, (byte) (deviceId >> 8),
                        (byte) deviceId, (byte) flags }));
                break;
            case 0xA1:
                ledMode = data.length > 1 ? data[1] & 0xFF : 4;
                out.add(dataFrame(0x21, new byte[] { (byte) ledMode }));
                break;
            case 0xA2:
                ledMode = 0;
                out.add(dataFrame(0x22, new byte[0]));
                break;
            case 0x83:
                out.addAll(longTransfer(image()));
                break;
            case 0x90: {
                int register = register(data);
                Integer value = registers.get(register);
                int v = value != null ? value : 0;
                out.add(dataFrame(0x10, new byte[] { data[1], data[2], (byte) v, (byte) (v >> 8) }));
                break;
            }
            case 0x91:
                if (data.length >= 5) {
                    registers.put(register(data), (data[3] & 0xFF) | ((data[4] & 0xFF) << 8));
                }
                out.add(dataFrame(0x11, new byte[0]));
                break;
            case 0x92:
                if (data.length >= 4) {
                    registers.put(register(data), data[3] & 0xFF);
                }
                out.add(dataFrame(0x12, new byte[0]));
                break;
            default:
                break;
        }
    }

    private static int register(byte[] data) {
        return data.length >= 3 ? (data[1] & 0xFF) | ((data[2] & 0xFF) << 8) : 0;
    }

    /** Bit 0 is set while the button is held. */
    private byte[] buttonFrame() {
        return dataFrame(0x30, new byte[] { (byte) (pressed ? 0x01 : 0x00) });
    }

    /**
     * 224x224 bytes, index x + 224 y; even rows G R G R..., odd rows B G B G... Each pixel carries
     * a sensor's noise of -3..3 around the colour: a real image is never flat, and the app's colour
     * extraction finds no colour in a flat one.
     */
    public synchronized byte[] image() {
        byte[] image = new byte[IMAGE_SIZE * IMAGE_SIZE];
        for (int y = 0; y < IMAGE_SIZE; y++) {
            for (int x = 0; x < IMAGE_SIZE; x++) {
                int value;
                if ((y & 1) == 0) {
                    value = (x & 1) == 0 ? green : red;
                } else {
                    value = (x & 1) == 0 ? blue : green;
                }
                value = Math.max(0, Math.min(255, value + (x * 31 + y * 17 + x * y) % 7 - 3));
                image[x + IMAGE_SIZE * y] = (byte) value;
            }
        }
        return image;
    }

    /**
     * A long transfer: a long-frame header whose length is the data size, the data in packets
     * of maxPacketSize (the data is padded to a whole number of packets), and a trailer
     * 0x00, checksum over the header from its length byte and all data.
     */
    private List<byte[]> longTransfer(byte[] data) {
        int packets = (data.length + maxPacketSize - 1) / maxPacketSize;
        byte[] padded = Arrays.copyOf(data, packets * maxPacketSize);
        int t = nextTransaction();
        byte[] header = new byte[] { START, 0x00, (byte) (padded.length >> 8), (byte) padded.length,
                0x00, 0x42, (byte) (t >> 8), (byte) t, (byte) (sessionId >> 8), (byte) sessionId, (byte) 0x83 };
        List<byte[]> out = new ArrayList<byte[]>();
        out.add(header);
        int sum = sum(header, 1, header.length) + sum(padded, 0, padded.length);
        for (int p = 0; p < packets; p++) {
            out.add(Arrays.copyOfRange(padded, p * maxPacketSize, (p + 1) * maxPacketSize));
        }
        out.add(new byte[] { 0x00, (byte) ((0x100 - (sum & 0xFF)) & 0xFF) });
        return out;
    }

    private byte[] accessoryAck(int ackedCommand) {
        return frame(0x41, nextTransaction(), new byte[] { 0x00, (byte) ackedCommand });
    }

    /** A 0x42 data frame: session id, sub-command, arguments. */
    private byte[] dataFrame(int subCommand, byte[] args) {
        byte[] payload = new byte[3 + args.length];
        payload[0] = (byte) (sessionId >> 8);
        payload[1] = (byte) sessionId;
        payload[2] = (byte) subCommand;
        System.arraycopy(args, 0, payload, 3, args.length);
        return frame(0x42, nextTransaction(), payload);
    }

    /** 0x55, length, lingo 0, command, transaction id, payload, checksum. */
    private static byte[] frame(int command, int transactionId, byte[] payload) {
        int length = 4 + payload.length;
        byte[] frame = new byte[2 + length + 1];
        frame[0] = START;
        frame[1] = (byte) length;
        frame[2] = 0x00;
        frame[3] = (byte) command;
        frame[4] = (byte) (transactionId >> 8);
        frame[5] = (byte) transactionId;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        frame[frame.length - 1] = checksum(Arrays.copyOfRange(frame, 1, frame.length - 1));
        return frame;
    }

    private int nextTransaction() {
        return transaction++ & 0xFFFF;
    }

    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }

    private static byte checksum(byte[] summed) {
        return (byte) ((0x100 - (sum(summed, 0, summed.length) & 0xFF)) & 0xFF);
    }
}
