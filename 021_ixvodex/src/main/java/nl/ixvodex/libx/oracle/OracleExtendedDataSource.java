/*
 * Configures the generic data source for Oracle with the Oracle SQL preprocessor singleton, a
 * date-time literal formatter in the caller's time zone, and a factory that creates
 * OracleExtendedConnection objects.
 */
package nl.ixvodex.libx.oracle;

import java.sql.SQLException;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;

public class OracleExtendedDataSource extends DefaultExtendedDataSource {
    public OracleExtendedDataSource(final String url, final TimeZone timeZone) {
        super(url, OracleSqlPreprocessor.INSTANCE, new OracleSqlFormat(timeZone), "Oralce", DateUtils.GMT);
    }

    @Override
    protected OracleExtendedConnection createExtendedConnection() throws SQLException {
        return new OracleExtendedConnection(this);
    }
}
