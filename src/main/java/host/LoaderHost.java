package host;

/** A screen whose header base runs its API loaders and hands their results back to it. */
public interface LoaderHost {
}
