package nl.ixvodex.fews.master.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;

import org.apache.log4j.Logger;

/**
 * Checks Database schema version matches required version...
 */

public class DbSchemaVersionChecker {
    private static final Logger log = Logger.getLogger(DbSchemaVersionChecker.class);

    private DatabaseConnection dbConnection;

    public DbSchemaVersionChecker(DatabaseConnection dbConnection) {
        this.dbConnection = dbConnection;
    }


    /**
     * @param requiredVersion Version of database schema required. Can be a regex expression.
     * @return true when the required schema version is found in the database.
     * @throws MCException when the database query fails
     */
    public boolean check(String requiredVersion) throws MCException {
        return check(requiredVersion, false);
    }

    /**
     * Checks the version id and entry date from the VersionManagement table. Also checks (format version)_(schema version)
     * with an underscore so DbSchemaVersionChecker can just check format version if necessary.
     *
     * @param requiredVersion The required version, a regular expression form is supported
     * @param strictCheck     in non-strict mode WLD-1_4 will be found when WLD-1_3 is required.
     * @return true when the required schema version is found in the database.
     * @throws MCException when the database query fails
     */
    public boolean check(String requiredVersion, boolean strictCheck) throws MCException {
        boolean correctVersion = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss.SSS z");
        String query = "SELECT versionId, entryDate  FROM VersionManagement WHERE componentId = ?";

        // The row for componentId CURRENT_SCHEMA holds versionId (a String) and then entryDate (a
        // Date). If there is no row, the check returns false.
        Object[] record = dbConnection.executeQueryOneRow(query, new Object[]{MCDefs.CURRENT_SCHEMA});

        if (record == null) {
            log.error("No entry for " + MCDefs.CURRENT_SCHEMA + " found.");
            return false;
        }

        String versionId = (String) record[0];
        Date entryDate = (Date) record[1];
        if (log.isDebugEnabled()) {
            log.debug(String.format("Found current database version record %s with entryDate %s.", versionId, dateFormat.format(entryDate)));
        }
        // check required version
        if (versionId.matches(requiredVersion)) {
            log.info(String.format("Correct version found of database schema: %s with entry date %s.", versionId, dateFormat.format(entryDate)));
            correctVersion = true;
        } else {

            if (!strictCheck) {
                // check if only major schema version does match
                Pattern p = Pattern.compile("(\\A.*)_(\\d+\\b)");
                Matcher m_db = p.matcher(versionId);
                Matcher m_required = p.matcher(requiredVersion);


                // If either string lacks a trailing "_digits", the result is false.
                if (!m_db.matches() || !m_required.matches()) {
                    return correctVersion;  // no _<number> suffix, so no major version to compare
                }
                if (m_db.groupCount() > 1 && m_required.groupCount() > 1) {
                    String db_major = m_db.group(1);
                    String req_major = m_required.group(1);
                    // req_major is itself used as a regex. With "WLD-1_3" required and "WLD-1_4"
                    // stored, both majors are "WLD-1", so the check passes.
                    if (db_major.matches(req_major)) {
                        log.info(String.format("Correct major version found of database schema: %s with entry date %s, matching required major version %s.", versionId, dateFormat.format(entryDate), requiredVersion));
                        correctVersion = true;
                    }
                }
            }
        }
        return correctVersion;
    }

}
