package model;

/** Who uses the app: the signed-in user's id, or null. */
public class UserSession {
    private final Long userId;

    public UserSession(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isLoggedIn() {
        // Signed in exactly when an id is present; the id's value is not checked.
        return userId != null;
    }
}
