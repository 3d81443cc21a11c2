package nl.ixvodex.fews.master.mc.systemmonitor.main;

/**
 * The MC process that relays the queues of a remote MC. MCRestarter uses its class name to find
 * the PID file, which for this process carries the remote McId.
 */
public final class RemoteQueueProxy {
    private RemoteQueueProxy() {
    }
}
