/*
 * Stores items in registration order and by string key; register rejects a key already present and
 * returns the new item's position.
 */
import java.util.Hashtable;
import java.util.Vector;

public abstract class ObjectRegistry {
    private Vector items = new Vector();
    private Hashtable itemsByKey = new Hashtable();
    private int lastIndex = -1;

    public final int register(String key, Object item) {
        if (this.itemsByKey.containsKey(key)) {
            throw new IllegalArgumentException();
        } else {
            this.items.addElement(item);
            this.itemsByKey.put(key, item);
            ++this.lastIndex;
            return this.items.size() - 1;
        }
    }

    public int add(Object item) {
        // Uses the next position as a decimal key, so add throws if register already took that
        // key, e.g. "3" when the fourth item is added.
        return this.register((new StringBuffer()).append("").append(this.lastIndex + 1).toString(), item);
    }

    public final Object lookup(String key) {
        return this.itemsByKey.get(key);
    }
}
