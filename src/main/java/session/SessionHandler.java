package session;

import javax.inject.Inject;

/** The signed-in session as screens get it injected; the submission check holds it without calling it. */
public final class SessionHandler {
    @Inject
    public SessionHandler() {
    }
}
