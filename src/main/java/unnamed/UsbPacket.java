/*
 * Builds and parses framed byte packets sent over USB, keeping them in a byte array wrapped by a
 * ByteBuffer. One instance can be filled by a writer, queued for a read, or dumped as hex. The
 * readers find their fields relative to the lingo byte, whose index depends on whether the frame
 * is short or long. The writers assemble a whole frame, checksum it and copy it in through
 * setBytes. Transaction ids come from one static counter shared by all packets.
 */
package unnamed;

import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * One USB transfer to or from the Nano.
 * <p>
 * Frame: 0x55, length, lingo 0x00, command, arg1, arg2 (the transaction id, echoed by acks),
 * payload, checksum. The length byte counts lingo through payload; the checksum (see Checksum)
 * covers length through payload. A length byte of 0 marks a long frame, whose next two bytes
 * (big-endian) give the length: 0x55, 0x00, length hi, length lo, lingo, command, arg1, arg2,
 * payload. A long frame from the device is the header of a long transfer: its length is the
 * number of data bytes that follow in plain packets, and a trailer packet (0x00, checksum) ends it.
 * <p>
 * Session frames (setCommand without args; device data 0x42, app data 0x43) carry a two-byte
 * session id before their data, so the data of a device packet start at index 8 (sub-command)
 * and its first argument is at index 9.
 * <p>
 * A packet of n bytes is sent and read whole; the unused tail stays zero.
 */
public class UsbPacket {

    public static final byte START = 0x55;
    public static final byte LINGO = 0x00;
    public static final int SESSION_ID = 1;

    /**
     * Shared by all packets and threads. It is read and incremented only under the class lock in
     * setCommand(byte, byte[]).
     */
    private static int nextTransaction;

    /**
     * Replaced by a larger array when a frame does not fit, so buffer must be wrapped again along
     * with it.
     */
    private byte[] data;
    private ByteBuffer buffer;

    public UsbPacket(int size) {
        data = new byte[size];
        buffer = ByteBuffer.wrap(data);
    }

    // ----- Reading

    public boolean isFirstPacket() {
        // An empty packet is never a first packet, so every frame reader returns its zero defaults
        // for it.
        return data.length > 0 && data[0] == START;
    }

    public boolean isLong() {
        // A length byte of 0 marks a long frame. The size check makes sure the two length bytes at
        // indices 2 and 3 exist.
        return isFirstPacket() && data.length > 3 && data[1] == 0;
    }

    public boolean isStartIdps() {
        return isFirstPacket() && getCommand() == 0x38;
    }

    /** Index of the lingo byte. */
    private int base() {
        // A short frame is START, length, lingo, which puts lingo at index 2. A long frame adds
        // two length bytes, which moves lingo to index 4.
        return isLong() ? 4 : 2;
    }

    public byte getByteAt(int index) {
        // Indices out of range read as 0 instead of throwing, so every accessor on a short or
        // zero-tailed packet yields zero.
        return index >= 0 && index < data.length ? data[index] : 0;
    }

    public byte getCommand() {
        return getByteAt(base() + 1);
    }

    public byte getArg1() {
        return getByteAt(base() + 2);
    }

    public byte getArg2() {
        return getByteAt(base() + 3);
    }

    /** Session data: the first data byte, after the session id. */
    public byte getSubCommand() {
        // After lingo, command, arg1 and arg2, the session id takes base+4 and base+5, so the data
        // begin at base+6.
        return getByteAt(base() + 6);
    }

    /** Of an AccessoryAck (0x41, payload status, acked command): the acked command. */
    public byte getAckCommand() {
        // base+4 holds the status byte, so in a short frame the acked command is at index 7.
        return getByteAt(base() + 5);
    }

    /** First argument of session data (button bits). */
    public byte getStatusByte() {
        return getByteAt(base() + 7);
    }

    /** First argument of session data (battery level, 0 to 255). */
    public byte getBatteryLevel() {
        return getByteAt(base() + 7);
    }

    /** First two arguments of session data, little-endian (a chunk size). */
    public int getPacketSize() {
        // The bytes 0x00 then 0x02 at base+7 and base+8 give 0x0200, which is 512.
        return (getByteAt(base() + 7) & 0xFF) | ((getByteAt(base() + 8) & 0xFF) << 8);
    }

    /** The frame's length; of a long transfer's header, the number of data bytes that follow. */
    public int getDataSize() {
        if (isLong()) {
            // Big-endian: 0x01 then 0x2C give 300.
            return ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        }
        // Masked so that a length above 127 does not come out negative.
        return data.length > 1 ? data[1] & 0xFF : 0;
    }

    /** Device info (sub-command 0x00): hardware version. */
    public int getHardwareVersion() {
        return getByteAt(base() + 7) & 0xFF;
    }

    /** Device info (sub-command 0x00): device id, big-endian. */
    public int getDeviceId() {
        // Big-endian: 0x12 then 0x34 give 4660.
        return ((getByteAt(base() + 8) & 0xFF) << 8) | (getByteAt(base() + 9) & 0xFF);
    }

    /** Device info (sub-command 0x00): flags. */
    public int getFlags() {
        return getByteAt(base() + 10) & 0xFF;
    }

    // ----- Writing

    /**
     * The short reply to the device's detect byte (0xEE): 0x55, 2, lingo, 0xEE, checksum.
     */
    public void fillAck() {
        // The frame has a fixed five bytes. Its last byte stays zero until the checksum is written
        // into it.
        final byte[] frame = new byte[] { START, 2, LINGO, (byte) 0xEE, 0 };
        final Checksum checksum = new Checksum();
        checksum.update(frame, 1, 4);
        frame[4] = (byte) checksum.getValue();
        setBytes(frame);
    }

    public void setCommand(byte command, byte arg1, byte arg2, byte[] payload) {
        // The length counts lingo, command, arg1 and arg2 plus the payload. A 252-byte payload
        // gives 256, which is over 0xFF, so the long form is used.
        final int length = 4 + payload.length;
        final boolean large = length > 0xFF;
        final int head = large ? 4 : 2;
        // The frame holds the head bytes, the counted bytes and one checksum byte. An empty
        // payload gives 2 + 4 + 1 = 7 bytes.
        final byte[] frame = new byte[head + length + 1];
        frame[0] = START;
        if (large) {
            frame[1] = 0;
            frame[2] = (byte) (length >> 8);
            frame[3] = (byte) length;
        } else {
            frame[1] = (byte) length;
        }
        frame[head] = LINGO;
        frame[head + 1] = command;
        frame[head + 2] = arg1;
        frame[head + 3] = arg2;
        System.arraycopy(payload, 0, frame, head + 4, payload.length);
        final Checksum checksum = new Checksum();
        // The checksum is computed while its slot is still zero, then stored in that slot.
        checksum.update(frame, 1, frame.length - 1);
        frame[frame.length - 1] = (byte) checksum.getValue();
        setBytes(frame);
    }

    /**
     * A session frame: a new transaction id, then the session id and the payload.
     */
    public void setCommand(byte command, byte[] payload) {
        final int transaction;
        synchronized (UsbPacket.class) {
            // The counter moves under the class lock, so concurrent senders get distinct ids. The
            // 16-bit mask makes the id after 0xFFFF wrap to 0.
            transaction = nextTransaction++ & 0xFFFF;
        }
        final byte[] sessionPayload = new byte[payload.length + 2];
        // SESSION_ID is 1, so the two bytes are 0x00 and 0x01.
        sessionPayload[0] = (byte) (SESSION_ID >> 8);
        sessionPayload[1] = (byte) SESSION_ID;
        System.arraycopy(payload, 0, sessionPayload, 2, payload.length);
        setCommand(command, (byte) (transaction >> 8), (byte) transaction, sessionPayload);
    }

    private void setBytes(byte[] frame) {
        // A frame longer than the packet grows the packet. Otherwise the old bytes are zeroed
        // first, so a shorter frame leaves a zero tail behind it.
        if (frame.length > data.length) {
            data = new byte[frame.length];
            buffer = ByteBuffer.wrap(data);
        } else {
            java.util.Arrays.fill(data, (byte) 0);
        }
        System.arraycopy(frame, 0, data, 0, frame.length);
    }

    // ----- Transfer

    /**
     * Queues the request to read one IN packet into this packet (cleared first, so a short
     * packet leaves no stale bytes); the request carries this packet as its client data.
     */
    @SuppressWarnings("deprecation")
    public boolean queue(UsbRequest request) {
        // When the read completes, the returned request leads back to this packet through its
        // client data.
        request.setClientData(this);
        java.util.Arrays.fill(data, (byte) 0);
        // Clearing sets the position to 0 and the limit to the capacity, so the whole array can be
        // filled.
        buffer.clear();
        return request.queue(buffer, data.length);
    }

    /** The whole packet. */
    public byte[] toBytes() {
        // A copy, so changes by the caller do not reach the packet.
        return data.clone();
    }

    /** The packet in hex. */
    public String getMessage() {
        final StringBuilder builder = new StringBuilder();
        // A first packet is cut at its frame length: a short frame with length 6 prints 2 + 6 + 1
        // = 9 bytes. A data packet prints whole, zero tail included.
        final int end = isFirstPacket() ? Math.min(data.length, frameLength()) : data.length;
        for (int i = 0; i < end; i++) {
            builder.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    private int frameLength() {
        // For a long transfer's header this counts the data that follow in later packets, so
        // getMessage caps it at the array length.
        return isLong() ? 4 + getDataSize() + 1 : 2 + getDataSize() + 1;
    }

    public String getDescription() {
        if (!isFirstPacket()) {
            return "data " + getMessage();
        }
        final StringBuilder builder = new StringBuilder(String.format(Locale.US,
                "command 0x%02X args 0x%02X 0x%02X", getCommand() & 0xFF, getArg1() & 0xFF, getArg2() & 0xFF));
        // Only the two session commands carry a sub-command, so only they get the extra decoding.
        if (getCommand() == 0x42 || getCommand() == 0x43) {
            builder.append(String.format(Locale.US, " sub 0x%02X", getSubCommand() & 0xFF));
            if (getCommand() == 0x42 && getSubCommand() == 0x10) {
                // register read result: register lo, hi, value lo, hi
                builder.append(String.format(Locale.US, " REG=0x%04X %04X",
                        (getByteAt(base() + 7) & 0xFF) | ((getByteAt(base() + 8) & 0xFF) << 8),
                        (getByteAt(base() + 9) & 0xFF) | ((getByteAt(base() + 10) & 0xFF) << 8)));
            } else if (getCommand() == 0x42 && getSubCommand() == 0x00) {
                builder.append(String.format(Locale.US, " hardware 0x%02X id %d flags 0x%02X",
                        getHardwareVersion(), getDeviceId(), getFlags()));
            }
        }
        if (isLong()) {
            builder.append(" long ").append(getDataSize());
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getDescription() + " [" + getMessage() + "]";
    }
}
