// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): the client side connection.
package de.simplicit.vjdbc;

import java.sql.Connection;

import de.simplicit.vjdbc.command.DecoratedCommandSink;

/**
 * A connection whose calls are sent as commands through its sink to the vjdbc server.
 */
public abstract class VirtualConnection implements Connection {
    protected final DecoratedCommandSink sink;

    protected VirtualConnection(DecoratedCommandSink sink) {
        this.sink = sink;
    }

    public DecoratedCommandSink getSink() {
        return sink;
    }
}
