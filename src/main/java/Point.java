/**
 * Mutable pair of int coordinates changed in place by set, copyFrom and offset, with one PointPool
 * shared by all callers through getPool.
 */
public final class Point {
    public int x;
    public int y;
    private static final PointPool pool;

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(int x, int y) {
        this.x = 0;
        this.y = 0;
        this.set(x, y);
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void copyFrom(Point other) {
        this.x = other.x;
        this.y = other.y;
    }

    public final void offset(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    /**
     * Compares coordinates only, so distinct objects with equal x and y match; other must not be
     * null.
     */
    public final boolean equalsPoint(Point other) {
        return this.x == other.x && this.y == other.y;
    }

    public final String toString() {
        return (new StringBuffer()).append("{POINT(").append(this.x).append(", ").append(this.y).append(")}").toString();
    }

    public static final PointPool getPool() {
        return pool;
    }

    static {
        pool = new PointPool();
    }
}
