/*
 * Immutable snapshot of database connection counts. It also derives the FEWS connections, which
 * are the total minus other connections, and the FEWS maximum, which is the overall maximum minus
 * a fixed reserve.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class DatabaseConnectionData {

    private final Integer numberOfDatabaseConnections;
    private final Integer maxNumberOfDatabaseConnections;
    private final Integer numberOfFewsDatabaseConnections;
    private final Integer maxNumberOfFewsDatabaseConnections;

    /**
     * The amount of database connections which is expected to be available to non-FEWS processes.
     */
    private static final int RESERVED_DATABASE_CONNECTIONS = 100;

    public DatabaseConnectionData(
        Integer numberOfDatabaseConnections,
        Integer maxNumberOfDatabaseConnections,
        Integer numberOfOtherDatabaseConnections
    ) {
        this.numberOfDatabaseConnections = numberOfDatabaseConnections;
        // Unboxes both arguments, so neither may be null. Example: 250 connections with 40 other
        // gives 210 FEWS connections.
        this.numberOfFewsDatabaseConnections = this.numberOfDatabaseConnections - numberOfOtherDatabaseConnections;
        this.maxNumberOfDatabaseConnections = maxNumberOfDatabaseConnections;
        // A null maximum gives a FEWS maximum of 0, and a maximum of 500 gives 400. A maximum
        // under 100 yields a negative value.
        this.maxNumberOfFewsDatabaseConnections = this.maxNumberOfDatabaseConnections == null ? 0
            : this.maxNumberOfDatabaseConnections - RESERVED_DATABASE_CONNECTIONS;
    }

    public Integer getNumberOfDatabaseConnections() {
        return numberOfDatabaseConnections;
    }

    public Integer getMaxNumberOfDatabaseConnections() {
        return maxNumberOfDatabaseConnections;
    }

    public Integer getMaxNumberOfFewsDatabaseConnections() {
        return maxNumberOfFewsDatabaseConnections;
    }

    public Integer getNumberOfFewsDatabaseConnections() {
        return numberOfFewsDatabaseConnections;
    }

    /**
     * Private no-argument constructor with every field null, reachable only from this class or by
     * reflection.
     */
    private DatabaseConnectionData() {
        numberOfDatabaseConnections = null;
        maxNumberOfDatabaseConnections = null;
        maxNumberOfFewsDatabaseConnections = null;
        numberOfFewsDatabaseConnections = null;
    }
}
