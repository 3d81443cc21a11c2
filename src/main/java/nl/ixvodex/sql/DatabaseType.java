package nl.ixvodex.sql;

/**
 * The database products the data sources support. get() accepts the type name a data source
 * reports (getDatabaseTypeName), the JDBC product name and the local data store format names,
 * ignoring case.
 */
public enum DatabaseType {
    DERBY("derby", "Apache Derby"),
    FIREBIRD("Firebird"),
    HSQLDB("hsqldb", "HyperSQL", "HSQL Database Engine"),
    ORACLE("Oracle"),
    POSTGRESQL("PostgreSQL"),
    MSSQL("SqlServer", "Microsoft SQL Server", "MsSql");

    private final String[] names;

    DatabaseType(String... names) {
        this.names = names;
    }

    public String getName() {
        return names[0];
    }

    /**
     * @throws IllegalArgumentException for a null or unknown name
     */
    public static DatabaseType get(String name) {
        if (name != null) {
            for (DatabaseType type : values()) {
                if (type.name().equalsIgnoreCase(name)) return type;
                for (String n : type.names) {
                    if (n.equalsIgnoreCase(name)) return type;
                }
            }
        }
        throw new IllegalArgumentException("Unsupported database type " + name);
    }

    @Override
    public String toString() {
        return names[0];
    }
}
