package mo;

/** The look of a banner's button. */
public enum ButtonStyle {
    /**
     * The only two looks a banner button can take.
     */
    SIMPLE, FILLED
}
