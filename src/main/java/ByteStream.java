/*
 * Reads unsigned bytes and big-endian 16-bit values from a byte array through a movable cursor. It
 * also keeps a list of saved absolute positions that seekMark can jump back to by index. Reads
 * outside the array return 0 instead of throwing.
 */
import java.util.Vector;

public class ByteStream {
    private byte[] bytes;
    private int pos;

    private Vector marks;

    ByteStream(byte[] bytes) {
        this.bytes = bytes;
        this.pos = 0;
        this.marks = new Vector(10);
    }

    public void pushMark(int position) {
        this.marks.addElement(new Integer(position));
    }

    public void clearMarks() {
        this.marks.removeAllElements();
    }

    public boolean endOfStream() {
        return this.pos >= this.bytes.length | this.pos < 0;
    }

    public int seekMark(int index) {
        this.pos = ((Integer)this.marks.elementAt(index)).intValue();
        return this.pos;
    }

    public int readUnsignedByte() {
        if (this.endOfStream())
            return 0;
        
        // Java bytes are signed, so adding 256 to a negative value gives 0..255; for example -1
        // becomes 255.
        int value = this.bytes[this.pos];
        if (value < 0) {
            value += 256;
        }

        this.pos += 1;
        return value;
    }

    public int readUnsignedShort() {
        // Java evaluates the high byte first, so the value is read big-endian.
        return this.readUnsignedByte() << 8 | this.readUnsignedByte();
    }

    public void skip(int count) {
        this.pos += count;
    }

    public void setPosition(int pos) {
        this.pos = pos;
    }

    public void skipShort() {
        this.skip(2);
    }
}
