/*
 * Holds Updatable items in first-in, first-out order; dequeue returns the oldest item and removes
 * it, or returns null when the queue is empty.
 */
import java.util.Vector;

public class EventQueue {
    private Vector items;

    EventQueue() {
        this.items = new Vector();
    }

    public void flush() {
        this.items.removeAllElements();
    }

    public void enqueue(Updatable item) {
        this.items.addElement(item);
    }

    public Updatable dequeue() {
        if (this.items.size() <= 0) {
            return null;
        } else {
            Updatable item = (Updatable)this.items.elementAt(0);
            this.items.removeElementAt(0);
            return item;
        }
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }
}
