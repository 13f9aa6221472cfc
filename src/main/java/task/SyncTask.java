package task;

/**
 * One unit of API work. execute returns a result code: 1 when it went through, 2 when it had nothing to
 * do, any other value an error (see Syncable.Result).
 */
public abstract class SyncTask {

    /**
     * TaskBatch stops at the first code other than 1 or 2.
     */
    public abstract int execute();
}
