package vt;

/** A view whose main part can be shown and hidden. */
public interface VisibilityToggle {
    void show();

    void hide();
}
