import java.util.Vector;

/**
 * Free list of reusable objects. take() hands back a pooled object, or a new one from create()
 * when the pool is empty; put() returns an object to the pool. Subclasses clear an object before
 * they put it back.
 */
public abstract class ObjectPool {
	private final Vector free = new Vector();

	protected abstract Object create();

	public final synchronized Object take() {
		// Last in, first out: the most recently put object is handed out first.
		final int last = free.size() - 1;
		if (last < 0) {
			return create();
		}
		final Object object = free.elementAt(last);
		free.removeElementAt(last);
		return object;
	}

	/**
	 * Duplicates are not checked. An object put twice can be handed out twice.
	 */
	public final synchronized void put(Object object) {
		free.addElement(object);
	}
}
