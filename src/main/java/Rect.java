/**
 * Axis-aligned rectangle kept as a top-left Point and a GuiSize, both final and changed in place,
 * so set and the copying constructors copy values instead of sharing the other rectangle's
 * objects. Right and bottom are derived as x + width and y + height, and the containment and
 * intersection tests count those edges as inside.
 */
public final class Rect {
    public final Point position = new Point();
    public final GuiSize size = new GuiSize();
    private static final GuiRectPool pool = new GuiRectPool();

    public Rect() {
    }

    public Rect(Rect other) {
        this.set(other);
    }

    public Rect(Point point, GuiSize guiSize) {
        this.setFrom(point, guiSize);
    }

    public Rect(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
    }

    public final void set(Rect other) {
        this.setFrom(other.position, other.size);
    }

    private void setFrom(Point point, GuiSize guiSize) {
        this.position.copyFrom(point);
        this.size.copyFrom(guiSize);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.position.set(x, y);
        this.size.set(width, height);
    }

    public final void setPosition(Point point) {
        this.position.copyFrom(point);
    }

    public final boolean isEmpty() {
        return this.size.isInvalid();
    }

    public final boolean isSameAs(Rect other) {
        return other.position.x == this.position.x && other.position.y == this.position.y && other.size.width == this.size.width && other.size.height == this.size.height;
    }

    /**
     * Moves the left edge but keeps the right edge: with x 10 and width 20 (right 30), setX(5)
     * gives width 25 and x 5, so right stays 30; setY does the same vertically.
     */
    public final void setX(int x) {
        this.size.width += this.position.x - x;
        this.position.x = x;
    }

    public final int getX() {
        return this.position.x;
    }

    public final void setY(int y) {
        this.size.height += this.position.y - y;
        this.position.y = y;
    }

    public final int getY() {
        return this.position.y;
    }

    public final void setRight(int right) {
        this.size.width = right - this.position.x;
    }

    public final int getRight() {
        return this.position.x + this.size.width;
    }

    public final void setBottom(int bottom) {
        this.size.height = bottom - this.position.y;
    }

    public final int getBottom() {
        return this.position.y + this.size.height;
    }

    /**
     * The shift halves the width rounding down: x 0 with width 5 gives centre 2.
     */
    public final int getCenterX() {
        return this.position.x + (this.size.width >> 1);
    }

    public final int getCenterY() {
        return this.position.y + (this.size.height >> 1);
    }

    /**
     * Inclusive on all edges, so a point at (getRight(), getBottom()) counts as inside.
     */
    public final boolean containsPoint(Point point) {
        return point.x >= this.position.x && point.y >= this.position.y && point.x <= this.getRight() && point.y <= this.getBottom();
    }

    public final boolean containsRect(Rect other) {
        return other.position.x >= this.position.x && other.position.y >= this.position.y && other.getRight() <= this.getRight() && other.getBottom() <= this.getBottom();
    }

    /**
     * Fails only when one rectangle lies strictly beyond the other on some side, so rectangles
     * that just share an edge intersect.
     */
    public final boolean intersects(Rect other) {
        if (this.getRight() < other.position.x) {
            return false;
        } else if (this.position.x > other.getRight()) {
            return false;
        } else if (this.getBottom() < other.position.y) {
            return false;
        } else {
            return this.position.y <= other.getBottom();
        }
    }

    public final Rect expandToInclude(Rect other) {
        // Skips a rectangle whose size is invalid, the same test isEmpty uses.
        if (other.size.isInvalid()) {
            return this;
        } else {
            // Left and top move first through setX and setY, which keep the far edge fixed, so the
            // right and bottom tests see the original far edges: this (10, 10, 20, 20) with other
            // (0, 15, 50, 5) becomes (0, 10, 30, 20) after setX, then (0, 10, 50, 20) after
            // setRight.
            if (this.position.x > other.position.x) {
                this.setX(other.position.x);
            }

            if (this.getRight() < other.getRight()) {
                this.setRight(other.getRight());
            }

            if (this.position.y > other.position.y) {
                this.setY(other.position.y);
            }

            if (this.getBottom() < other.getBottom()) {
                this.setBottom(other.getBottom());
            }

            return this;
        }
    }

    public final String toString() {
        return (new StringBuffer()).append("{RECT:(").append(this.position.x).append(",").append(this.position.y).append(",").append(this.size.width).append(",").append(this.size.height).append(")}").toString();
    }

    public static final GuiRectPool getPool() {
        return pool;
    }
}
