// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): transport of commands to the server.
package de.simplicit.vjdbc.command;


public interface CommandSink {
    void close();
}
