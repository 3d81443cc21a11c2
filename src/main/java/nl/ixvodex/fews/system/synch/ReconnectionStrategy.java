/*
 * Declares a shared reconnection policy: components report connection problems to it, ask whether
 * reconnection is in progress overall or for a given task, register listeners for during and after
 * reconnection, and can stop it.
 */
package nl.ixvodex.fews.system.synch;

public interface ReconnectionStrategy {

    public interface Listener {

        /**
         * Implementations of this callback may throw any exception.
         */
        void reconnecting() throws Exception;
    }

    public interface ReconnectedListener {

        void reconnected();
    }

    public void reportProblem(Exception e);

    public boolean isReconnecting();

    public boolean isReconnecting(SynchTask synchTask);

    public void stop();

    public void addReconnectionListener(Listener l);

    public void addReconnectedListener(ReconnectedListener l);

    public void removeReconnectionListener(Listener l);

    public void removeReconnectedListener(ReconnectedListener l);

    public SynchTask getReconnectionTask();
}
