/*
 * Inserts and updates rows of the AIServletUsers table, keyed by userName, with the password held
 * as raw bytes. Each method binds its values by column name and finishes through
 * FewsSqlUtils.commitInsert or commitUpdate.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;

public class AIServletUsersTable
{

    private final ExtendedDataSource dataSource;

    public AIServletUsersTable(ExtendedDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public void insertUser(String userName, byte[] password, String fullName) throws SQLException
    {
        // The statement text names only the columns, and each value is bound under its column
        // name.
        try (ExtendedConnection connection = dataSource.getConnection();
             ExtendedPreparedStatement statement = connection.prepareStatement("INSERT INTO AIServletUsers( userName, password, fullName)"))
        {
            statement.setString("userName", userName);
            statement.setBytes("password", password);
            statement.setString("fullName", fullName);
            FewsSqlUtils.commitInsert(statement);
        }
    }

    public void updateUser(String userName, byte[] password, String fullName) throws SQLException
    {
        // A null password keeps the stored password and updates only fullName. Any non-null array
        // replaces the password, and that includes an empty array.
        if (password == null)
        {
            dataSource.execute("UPDATE AIServletUsers SET fullName = ? WHERE userName = ?",
                    stmt ->
                    {
                        stmt.setString("fullName", fullName);
                        stmt.setString("userName", userName);
                        FewsSqlUtils.commitUpdate(stmt);
                    });
        }
        else
        {
            dataSource.execute("UPDATE AIServletUsers SET fullName = ?, password = ? WHERE userName = ?",
                    stmt ->
                    {
                        stmt.setString("fullName", fullName);
                        stmt.setBytes("password", password);
                        stmt.setString("userName", userName);
                        FewsSqlUtils.commitUpdate(stmt);
                    });
        }
    }
}
