public class ShortCodec {
    // 	Big-endian short inside a byte array
    public static void writeShort(byte[] b, int off, short v) {
        // High byte first; the cast keeps the low 8 bits of each shift.
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }

    public static short readShort(byte[] b, int off) {
        // The mask stops the low byte's sign extension: 0x12, 0xFF reads as 0x12FF, not -1.
        return (short) ((b[off] << 8) | (b[off + 1] & 0xFF));
    }
}
