/*
 * Keeps IntPair events in a Vector used first in, first out. poll removes and returns the oldest
 * element, or null when the Vector is empty, and clear drops them all; both lock the
 * package-visible Vector itself.
 */
import java.util.Vector;

/**
 * 简单事件队列 - 存放IntPair
 */
public final class EventQueue {

    final Vector items;

    /**
     * 默认构造函数
     * 分配初始容量10的Vector
     */
    public EventQueue() {
        this.items = new Vector(10);
    }

    /**
     * 弹出下一个事件
     *
     * @return 队列头部IntPair，如果为空返回null
     */
    public final IntPair poll() {
        // The size check happens before the lock, so an emptied Vector ends in the catch and poll
        // returns null.
        if (this.items.size() > 0) {
            IntPair front = null;
            synchronized (this.items) {
                try {
                    front = (IntPair) this.items.elementAt(0);
                    this.items.removeElementAt(0);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            return front;
        }
        return null;
    }

    /**
     * 清空队列 - 移除所有元素
     */
    public final void clear() {
        synchronized (this.items) {
            this.items.removeAllElements();
        }
    }
}
