// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.jdbcado;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.WeakHashMap;

import com.inzoom.ado.Command;
import com.inzoom.ado.Recordset;

/**
 * Gives the ADO command of a jdbc-ado statement and the ADO recordset of a jdbc-ado result set.
 * The stand-in keeps one per JDBC object.
 */
public final class JdbcAdoPackageScopeAccessor {
    private static final Map<Statement, Command> COMMANDS = new WeakHashMap<Statement, Command>();
    private static final Map<ResultSet, Recordset> RECORDSETS = new WeakHashMap<ResultSet, Recordset>();

    private JdbcAdoPackageScopeAccessor() {
    }

    public static synchronized Command getCommand(Statement statement) {
        return COMMANDS.computeIfAbsent(statement, s -> new Command());
    }

    public static synchronized Recordset getRecordSet(ResultSet resultSet) {
        return RECORDSETS.computeIfAbsent(resultSet, r -> new Recordset());
    }
}
