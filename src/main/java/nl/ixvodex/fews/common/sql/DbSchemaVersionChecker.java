/*
 * Compares the schema version recorded in VersionManagement under componentId CURRENT_SCHEMA with
 * an expected version. The row is read through callbacks that write into one-element arrays. It is
 * then matched exactly and, unless exactMatchOnly is set, by the part before a trailing
 * underscore-and-digits suffix; each outcome is logged.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Check the version of the database schema. **/
public final class DbSchemaVersionChecker {
	private static final Logger log = LogManager.getLogger();
	private ExtendedDataSource dataSource;

	public DbSchemaVersionChecker(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/** Checks if the version is equal to the expected version. **/
	public boolean check(final String expectedVersion) throws SQLException {
		return check(expectedVersion, false);
	}

	/** Checks if the version is equal to the expected version.
	 * If exactMatchOnly is false then it will accept a version with the same major version. **/
	public boolean check(final String expectedVersion, final boolean exactMatchOnly) throws SQLException {
		boolean found = false;
		// Used only to render the entry date in GMT with a US locale for the info log.
		FastDateFormat format = FastDateFormat.getInstance("dd/MM/yyyy  HH:mm:ss.SSS z", TimeZoneUtils.GMT, Locale.US,
				null);

		//retrieve version string
		final boolean[] foundFlags = new boolean[]{ false };
		// One-element arrays let the lambdas hand their results out; only the first result row is
		// read.
		final String[] versionIds = new String[1];
		final long[] creationTimes = new long[1];
		dataSource.executeQuery("SELECT versionId, creationTime FROM VersionManagement WHERE componentId = ?",
				o -> {
					ExtendedPreparedStatement ps = o;
					ps.setString("componentId", "CURRENT_SCHEMA");
				}, o -> {
					ExtendedResultSet rs = o;
					if(rs.next()) {
						foundFlags[0] = true;
						versionIds[0] = rs.getString("versionId");
						creationTimes[0] = rs.getTimeStampAsMillis("creationTime");
					}
				});
		String version = versionIds[0];
		long entryDate = creationTimes[0];
		// A missing CURRENT_SCHEMA row counts as a failed check.
		if(!foundFlags[0]) {
			log.error("No entry for CURRENT_SCHEMA found.");
			return false;
		}
		log.debug("Found current database version record %s with entryDate %tc.", version, entryDate);
		//Perform check.
		if(version.matches(expectedVersion)) {
			log.info("Correct version found of database schema: %s with entry date %s.", version,
					format.format(entryDate));
			found = true;
		}
		else if(!exactMatchOnly) {
			// Group 1 takes everything before the last '_' that is followed by digits: for version
			// SCHEMA_2_5 and expected SCHEMA_2_7 both give SCHEMA_2, so the check passes. The
			// expected group 1 is again used as a regex, and a version without such a suffix fails
			// here.
			Pattern p = Pattern.compile("(\\A.*)_(\\d+\\b)");
			Matcher m = p.matcher(version);
			Matcher m2 = p.matcher(expectedVersion);

			if(m.matches() && m2.matches()) {
				if(m.groupCount() > 1 && m2.groupCount() > 1 && m.group(1).matches(m2.group(1))) {
					log.info("Correct major version found of database schema: %s with entry date %s, matching required major version %s.",
							version, format.format(entryDate), expectedVersion);
					found = true;
				}
			}
		}
		return found;
	}
}
