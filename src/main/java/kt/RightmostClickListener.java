package kt;

/** A tap on a banner's rightmost button, with the banner's destination link. */
public interface RightmostClickListener {
    /**
     * destinationUrl is passed on as given; nothing here checks or opens it.
     */
    void onRightmostButtonClick(String destinationUrl);
}
