/*
 * Accumulates bytes over any number of update calls between resets and turns the running total
 * into one checksum byte on demand.
 */
package unnamed;

/**
 * The checksum of the Nano's USB frames: the two's complement of the byte sum, so that the bytes
 * summed plus the checksum give 0 modulo 256. A frame is summed from its length byte (index 1) to
 * its last payload byte; a long transfer is summed from its header's index 1 through every data
 * packet, and the trailer carries the result.
 */
public class Checksum {

    private int sum;

    public void reset() {
        sum = 0;
    }

    /**
     * Adds bytes[from] up to bytes[to - 1].
     */
    public void update(byte[] bytes, int from, int to) {
        for (int i = from; i < to; i++) {
            // Masking waits until getValue, and even an int overflow keeps the low eight bits
            // right.
            sum += bytes[i] & 0xFF;
        }
    }

    /** The checksum byte of everything added since the last reset, 0 to 255. */
    public int getValue() {
        // For example, bytes 0x10 and 0x20 sum to 0x30, which gives 0xD0. With nothing added the
        // result is 0.
        return (0x100 - (sum & 0xFF)) & 0xFF;
    }
}
