package runtime;

import java.util.Objects;

public final class RuntimeChecks {
    private RuntimeChecks() {
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
