import java.io.DataInputStream;
import java.io.IOException;

public class ByteBitSet {
    // 	Create a new bit set
    // Bit set format: [short number of bits][short number of set bits][(number of bits + 7) / 8 bytes of bit data]
    public static byte[] newBitSet(int size) {
        // Example: 20 bits need 3 data bytes, so 7 bytes in all; the set count starts at zero.
        byte[] newBitSet = new byte[(((size + 7) / 8) + 4)];
        ShortCodec.writeShort(newBitSet, 0, (short) size);
        return newBitSet;
    }

    // 	Read in a bit set from the input stream.
    public static byte[] readBitSet(DataInputStream input) throws IOException {
        byte[] newBitSet;
        int size = input.readUnsignedShort();
        newBitSet = new byte[(((size + 7) / 8) + 4)];
        ShortCodec.writeShort(newBitSet, 0, (short) size);
        // Reads the set-bit count and the data bytes after the size written above, e.g. 20 bits
        // gives 5 bytes.
        input.readFully(newBitSet, 2, ((size + 7) / 8) + 2);
        return newBitSet;
    }

    // 	Set or clear a bit in the bit set and update the set-bit count
    public static void setBit(byte[] set, int bit, boolean value) {
        int countDelta = 0;
        int pos = 4 + bit / 8;
        // No range check; a bit past the size may land in padding bits or throw
        // ArrayIndexOutOfBoundsException.
        byte b = set[pos];
        if (value) {
            if (!(getBit(set, bit))) {
                set[pos] = (byte) (b | (1 << (bit % 8)));
                countDelta = 1;
            }
        } else {
            if (getBit(set, bit)) {
                set[pos] = (byte) (b & ~(1 << (bit % 8)));
                countDelta = -1;
            }
        }
        ShortCodec.writeShort(set, 2, (short) (getBitCount(set) + countDelta));

    }

    // 	Get a bit out of the bit set
    public static boolean getBit(byte[] set, int bit) {
        return (set[4 + bit / 8] & 1 << (bit % 8)) != 0;
    }

    public static int getBitCount(byte[] set) {
        // Masked to read the stored short as 0..65535.
        return (ShortCodec.readShort(set, 2)) & 0xffff;
    }
}
