package helpers;

/**
 * A latch that is either idle or held; callers synchronise on it.
 */
public class SyncGate {

    private boolean held;

    public void acquire() {
        // Holds no lock itself. Acquiring a gate that is already held just leaves it held.
        held = true;
    }

    /**
     * Frees the gate; returns true if it was held.
     */
    public boolean release() {
        boolean was = held;
        held = false;
        return was;
    }

    public boolean isIdle() {
        return !held;
    }

    public boolean isBusy() {
        return held;
    }
}
