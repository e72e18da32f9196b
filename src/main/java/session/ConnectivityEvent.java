package session;

/**
 * Posted on EventBus when the network comes up or goes down.
 */
public class ConnectivityEvent {

    /**
     * True when a network became available, false when one was lost.
     */
    public final boolean connected;

    public ConnectivityEvent(boolean connected) {
        this.connected = connected;
    }
}
