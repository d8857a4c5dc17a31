public final class PointPool extends ObjectPool {
    private PointPool(byte unused) {
    }

    public final synchronized Point obtain() {
        return (Point) this.acquire();
    }

    /**
     * A point is zeroed before it goes back to the pool, so obtain always hands out (0, 0).
     */
    public final synchronized void recycle(Point point) {
        point.set(0, 0);
        this.release(point);
    }

    protected final Object newInstance() {
        return new Point();
    }

    PointPool() {
        this((byte) 0);
    }
}
