package unnamed;

/**
 * A window on the board that keeps the centre of its focus piece's tile in its middle.
 */
public final class Viewport
{
    public Point size;
    public Piece focus;
    private Point origin = new Point(0, 0);

    public Viewport() {
        this(176, 208);
    }

    public Viewport(int width, int height) {
        this.size = new Point(width, height);
    }

    /**
     * Top left corner in board pixels.
     */
    public Point origin() {
        // 19 and 10 put the middle of a 40 by 20 tile at the centre: focus at (100, 60) in a 176
        // by 208 view gives origin (31, -34).
        this.origin.set(this.focus.position.x + 19 - this.size.x / 2, this.focus.position.y + 10 - this.size.y / 2);
        // The same Point is returned and overwritten by each call, so a caller that keeps it sees
        // it move.
        return this.origin;
    }

    public Point toView(Point pixels) {
        Point corner = this.origin();
        return new Point(pixels.x - corner.x, pixels.y - corner.y);
    }
}
