package target;

/** The side of a text view that a compound drawable goes on (its index in the relative drawables, plus one). */
public enum DrawableSide {
    START(1);

    /**
     * One-based; set subtracts one to index the relative drawables.
     */
    final int side;

    DrawableSide(int side) {
        this.side = side;
    }
}
