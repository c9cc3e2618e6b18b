/*
 * Keeps one lazily created table of Sprites keyed by resource id, loading a sprite on its first
 * request and returning the stored one afterwards. Both getters share that table, so a variant
 * only takes effect when its id is first loaded.
 */
import java.util.Hashtable;

public class FontCache {
    private static int lastId = -1;
    private static Hashtable cache;

    public static Sprite getFont(int id) {
        if (cache == null) cache = new Hashtable();
        Integer key = new Integer(id);
        if (!cache.containsKey(key)) {
            cache.put(key, new Sprite(ResourceLoader.loadResource(id)));
            // selectResource runs only after a fresh load, never on a cache hit.
            ResourceLoader.selectResource(id);
        }
        return (Sprite) cache.get(key);
    }

    public static Sprite getFontVariant(int id, int variant) {
        if (cache == null) cache = new Hashtable();
        Integer key = new Integer(id);
        if (!cache.containsKey(key)) {
            cache.put(key, new Sprite(ResourceLoader.loadResource(id), variant));
            ResourceLoader.selectResource(id);
        }
        return (Sprite) cache.get(key);
    }

    public static void clear() {
    }
}
