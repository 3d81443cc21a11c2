// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): the sink of one connection.
package de.simplicit.vjdbc.command;

import de.simplicit.vjdbc.UIDEx;

/**
 * Couples the server side id of a connection to the transport sink it uses.
 */
public class DecoratedCommandSink {
    private final UIDEx connectionUid;
    private final CommandSink targetSink;

    public DecoratedCommandSink(UIDEx connectionUid, CommandSink targetSink) {
        this.connectionUid = connectionUid;
        this.targetSink = targetSink;
    }

    public UIDEx getConnectionUid() {
        return connectionUid;
    }

    public CommandSink getTargetSink() {
        return targetSink;
    }
}
