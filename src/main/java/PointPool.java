/**
 * Pool of Point objects with synchronized obtain and recycle; recycle resets a point to (0, 0)
 * before putting it back, and create supplies new points.
 */
public final class PointPool extends ObjectPool {
    private PointPool(byte unused) {
    }

    public final synchronized Point obtain() {
        return (Point) this.take();
    }

    public final synchronized void recycle(Point point) {
        point.set(0, 0);
        this.put(point);
    }

    protected final Object create() {
        return new Point();
    }

    PointPool() {
        this((byte) 0);
    }
}
