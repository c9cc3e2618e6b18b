/**
 * Picks and loads a TileLayer from an indexed resource, and open must be called first. Byte 0 of
 * the resource is a base that is added to every stored offset. Byte 1 is an entry count, followed
 * by 4-byte entries: an id, a variant and a 16-bit offset. loadLayer scans consecutive entries
 * sharing the id and saves the position of each one whose variant matches. When several match, it
 * chooses one at random and then lets TileLayer read from that point. The shared reader's marks
 * are cleared after every load.
 */
public class StreamSearcher {
    private static int base = 0;
    private static ByteStream reader;

    public static void reset() {
        reader = null;
    }

    public static void open(int resourceId) {
        ByteStream stream = new ByteStream(ResourceLoader.loadBytes(resourceId));

        base = stream.readUnsignedByte();
        reader = stream;
    }

    // Positions the reader just past the id byte of the requested entry
    private static void findEntry(int id) {
        reader.setPosition(1);
        int entryCount = reader.readUnsignedByte();
        byte entrySkip = 3;
        int current = -1;

        for(int index = 0; current != id && index <= entryCount; index++) {
            current = reader.readUnsignedByte();
            if (current != id) {
                reader.skip(entrySkip);
            }
        }
    }

    public static TileLayer loadLayer(int id, int variant) {
        findEntry(id);
        int matches = 0;

        for(int current = id; current == id; current = reader.readUnsignedByte()) {
            if (reader.readUnsignedByte() == variant) {
                int offset = reader.readUnsignedShort();
                reader.pushMark(base + offset);
                matches++;
            } else {
                reader.skipShort();
            }
        }

        if (matches != 0) {
            int choice = 0;
            if (matches > 1) {
                choice = RandomUtil.randomInRange(0, matches);
            }

            reader.seekMark(choice);
        }

        TileLayer layer = new TileLayer();
        layer.load(reader);
        reader.clearMarks();
        return layer;
    }
}
