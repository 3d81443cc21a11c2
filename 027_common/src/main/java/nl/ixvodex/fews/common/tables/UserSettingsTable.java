/*
 * Keeps one user's settings file in step with the UserSettings table, which stores it
 * gzip-compressed in a blob. Upload compares the file's last-modified time with the row's
 * modificationTime, both rounded to whole seconds, and inserts or updates only when they differ.
 * Download runs the same comparison the other way, then restamps the file with the row's time.
 * getRowId picks the user's current row, and every blob reader, including the public-dashboard
 * scan over the unzipped ini lines, fetches that row by globalRowId.
 */
package nl.ixvodex.fews.common.tables;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ExtendedGZIPOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.MonitorOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UserSettingsTable {
	private final ExtendedDataSource dataSource;
	private final static Logger log = LogManager.getLogger();

	public UserSettingsTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Verifies the key (mcId, entryId), the foreign key from (userMcId, userEntryId) to Users, and
	 * an index on globalRowId, the column the lookups here filter on.
	 */
	public void checkKeysAndIndices() throws Exception {
		FewsSqlUtils.checkPrimaryKey(dataSource, "UserSettings", "mcId", "entryId");
		FewsSqlUtils.checkForeignKey(dataSource, "UserSettings", new String[]{"userMcId", "userEntryId"}, "Users", new String[]{"mcId", "entryId"});
		FewsSqlUtils.checkIndex(dataSource, "UserSettings", true, "globalRowId");
	}

	/**
	 * With no row yet the file is inserted; otherwise it is sent only if its rounded timestamp
	 * differs from the row's, so an unchanged file costs one query and no blob transfer.
	 */
	public void uploadUserSettingsWhenChanged(User user, File userSettingsFile) throws Exception {
		long userRowId = getRowId(user);
		if (userRowId == Long.MIN_VALUE) {
			insertUserSettings(user, userSettingsFile);
		} else {
			if (DateUtils.roundTimeToWholeSeconds(getModificationTime(userRowId)) == DateUtils.roundTimeToWholeSeconds(userSettingsFile.lastModified()))
				return;
			updateUserSettings(userRowId, userSettingsFile);
		}
	}

	/**
	 * Gzips the whole file into in-memory chunks; the inner try closes the gzip stream before
	 * getChunks, so the gzip trailer is already written into the chunks that are returned.
	 */
	private static byte[][] compress(File userSettingsFile) throws IOException {
		try (ChunkedByteArrayOutputStream chunkedByteArrayOutputStream = new ChunkedByteArrayOutputStream(userSettingsFile)) {
			try (ExtendedGZIPOutputStream extendedGZIPOutputStream = new ExtendedGZIPOutputStream(chunkedByteArrayOutputStream, 512, 2);
				 AsynchronousInputStream inputStream = FileUtils.newBufferedInputStream(userSettingsFile)) {
				inputStream.transferTo(extendedGZIPOutputStream);
			}
			return chunkedByteArrayOutputStream.getChunks();
		}
	}

	private void insertUserSettings(final User user, final File userSettingsFile) throws Exception {

		final String mcId = FewsSqlUtils.getMcId(dataSource);

		dataSource.execute("INSERT INTO UserSettings (mcId, entryId, userMcId, userEntryId, compressedUserSettingsFile)",
				(connection, statement) -> {
					long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");
					statement.setString("mcId", mcId);
					statement.setLong("entryId", entryId);
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
					statement.setBinaryStream("compressedUserSettingsFile", new ChunkedByteArrayInputStream(compress(userSettingsFile), userSettingsFile));
					FewsSqlUtils.commitInsert(statement);
					// The file is restamped with the transaction start time instead of keeping its
					// local edit time, so the next upload or download compares against a time
					// taken from the database side.
					FileUtils.setLastModified(userSettingsFile, connection.getTransactionStartTime());
				});
	}

	private void updateUserSettings(final long userRowId, final File userSettingsFile) throws Exception {
		dataSource.execute("UPDATE UserSettings SET compressedUserSettingsFile=? WHERE globalRowId=?",
				(connection, statement) -> {
					statement.setBinaryStream("compressedUserSettingsFile", new ChunkedByteArrayInputStream(compress(userSettingsFile), userSettingsFile));
					statement.setLong("globalRowId", userRowId);
					FewsSqlUtils.commitUpdate(statement);
					// Same restamp as after an insert, for the same later comparison.
					FileUtils.setLastModified(userSettingsFile, connection.getTransactionStartTime());
				});
	}

	/**
	 * Returns the globalRowId of the user's current row, or Long.MIN_VALUE when the user has none,
	 * which every caller here treats as "no settings stored".
	 */
	private long getRowId(User user) throws Exception {
		MemoryResultSet userSettingsRows = ((MemoryResultSet) dataSource.getLocal().parse(
				"SELECT globalRowId, creationTime FROM UserSettings WHERE userMcId = ? AND userEntryId = ?",
				statement -> {
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
					statement.setFetchSize(0);

				},
				resultSet -> new MemoryResultSet(resultSet)));

		if (userSettingsRows.isEmpty()) return Long.MIN_VALUE;
		// the most recently created row wins
		userSettingsRows.sort(new String[]{"creationTime", "globalRowId"});
		userSettingsRows.last();
		return userSettingsRows.getRequiredLong("globalRowId");
	}

	/**
	 * Unlike getRowId, this collects every row of the user instead of choosing one.
	 */
	public RowIdSet getRowIds(User user) throws Exception {
		return dataSource.getLocal().parse(
				"SELECT globalRowId FROM UserSettings WHERE userMcId = ? AND userEntryId = ?",
				statement -> {
					statement.setString("userMcId", user.getMcId());
					statement.setLong("userEntryId", user.getEntryId());
				},
				set -> {
					RowIdSet rowIds = new RowIdSet();
					set.forEach(() -> rowIds.add(set.getRequiredLong("globalRowId")));
					return rowIds;
				});
	}

	public void downloadIfNeeded(User user, File userSettingsFile) throws Exception {
		Arguments.require.notNull(user);
		long rowId = getRowId(user);
		if (rowId == Long.MIN_VALUE) return;

		long modificationTimeInSeconds = DateUtils.roundTimeToWholeSeconds(getModificationTime(rowId));
		long lastDownloadedInSeconds = DateUtils.roundTimeToWholeSeconds(userSettingsFile.lastModified());

		// Equal rounded times mean the file already holds this row's content.
		if (lastDownloadedInSeconds == modificationTimeInSeconds)
			return;
		// A file newer than the row is kept if its [general] user entry is missing or names this
		// user; only a file naming another user is deleted and replaced. A missing file reports
		// lastModified 0, so it skips this branch and is downloaded.
		if (lastDownloadedInSeconds != 0 && lastDownloadedInSeconds > modificationTimeInSeconds) {
			String userNameInFile = new IniFile(userSettingsFile).getString("general", "user", null);
			if (userNameInFile == null)
				return;
			if (TextUtils.equals(user.getUserName(), userNameInFile))
				return;
			else
				FileUtils.delete(userSettingsFile);     // assume ownership by other user
		}

		final long modificationTime = modificationTimeInSeconds;
		try {
			// Any failure while fetching or unzipping is logged and not rethrown, so callers
			// cannot tell a failed download from a skipped one.
			dataSource.consumeBlob("SELECT compressedUserSettingsFile FROM UserSettings WHERE globalRowId = ?",
					statement -> {
						statement.setLong("globalRowId", rowId);
					},
					inputStream -> {
						try (SafeGZipInputStream unzipInputStream = new SafeGZipInputStream(inputStream);
							 MonitorOutputStream fileOutputStream = FileUtils.newOutputStream(userSettingsFile)) {
							unzipInputStream.transferTo(fileOutputStream);
						}
						// Stamping the file with the row's rounded time makes the next call see
						// equal times and skip the download.
						FileUtils.setLastModified(userSettingsFile, modificationTime);
					});
		} catch (Exception e) {
			log.error("Failed to download user settings %s", e);
		}
	}

	/**
	 * Returns null when the user has no row; otherwise it returns a map, possibly empty, keyed as
	 * "name, (user: userName)".
	 */
	public HashMap<String, PublicDashboardRecord> getPublicDashboardRecords(User user) throws Exception {
		Arguments.require.notNull(user);
		long rowId = getRowId(user);
		HashMap<String, PublicDashboardRecord> publicDashboardRecords = new HashMap<>();
		if (rowId == Long.MIN_VALUE) return null;

        dataSource.consumeBlob("SELECT compressedUserSettingsFile FROM UserSettings WHERE globalRowId = ?",
				statement -> {
					statement.setLong("globalRowId", rowId);
				},
				inputStream -> {
					scanPublicDashboardsFromUserSettingsStream(inputStream, publicDashboardRecords, rowId, user.getUserName());
				});
		return publicDashboardRecords;
	}

	/**
	 * Reads the unzipped settings line by line. The first subject line turns dashboard mode on,
	 * and it stays on. "public" and "name" lines take the text after the first "=", with "\r"
	 * removed from names. Once both are set, a public value containing "true" adds a record and
	 * clears the state, unless that key is already in the map. A non-true value clears nothing, so
	 * values carry over until later lines overwrite them. Example: "[dashboard_a]", "name=Flow",
	 * "public=true" for user ops yields key "Flow, (user: ops)". Read errors are logged, not
	 * thrown.
	 */
	private void scanPublicDashboardsFromUserSettingsStream(FastBufferedInputStream inputStream,
															HashMap<String, PublicDashboardRecord> publicDashboardRecords,
															long rowId, String userName) {
        try (LineReader lines = new LineReader(FastBufferedInputStream.create(new SafeGZipInputStream(inputStream), "userSettings"))) {

			String[] allLines = lines.readAllLines();
			boolean isDashBoard = false;
			String isPublic = null;
			String dashboardName = null;

			for (int i = 0; i < allLines.length; i++) {

				if (aDashboardSubject(allLines[i]) || isDashBoard) {
					isDashBoard = true;

					if (isDashBoard && allLines[i].startsWith("public"))
						isPublic = allLines[i].split("=", -1)[1];
					if (isDashBoard && allLines[i].startsWith("name")) {
						dashboardName = allLines[i].split("=", -1)[1].replace("\r", "");
					}
					if (isPublic != null && dashboardName != null) {
						if (isPublic.contains("true")) {
							if (!publicDashboardRecords.containsKey(dashboardName + ", (user: " + userName + ")")) {
								PublicDashboardRecord record = new PublicDashboardRecord(userName, dashboardName, rowId);
								publicDashboardRecords.put(dashboardName + ", (user: " + userName + ")", record);
								isDashBoard = false;
								isPublic = null;
								dashboardName = null;
							}
						}
                    }
                }
            }

		} catch (IOException e) {
            log.error("Reading the input stream for user settings failed. " + e.getMessage());
		}
	}


	/**
	 * Case-sensitive match without brackets: "dashboard_main" is true, but "dashboard_main_2" is
	 * false because it holds two underscores.
	 */
	public static boolean aDashboardSubjectFromUserIni(String subject) {
		return subject.contains("dashboard_") && subject.codePoints().filter(p -> p == '_').count() == 1L;

	}
	/**
	 * Like the ini variant, but it lower-cases the line and needs the opening bracket. The
	 * underscore count applies to the whole line, so "[Dashboard_main]" matches and
	 * "[dashboard_main_2]" does not.
	 */
	private static boolean aDashboardSubject(String subject) {
		return subject.toLowerCase().contains("[dashboard_") && subject.codePoints().filter(p-> p=='_').count()==1L;
	}

	/**
	 * True for any name with two or more underscores, such as "dashboard_main_2", which is the
	 * case the subject checks reject.
	 */
	public static boolean aDashboardDisplay(String display) {
		return  display.codePoints().filter(p-> p=='_').count() >1L;
	}

	/**
	 * Reads the row's modificationTime in milliseconds; callers round it before comparing it with
	 * file times.
	 */
	private long getModificationTime(long rowId) throws SQLException {
		return dataSource.parseSingleRow(
				"SELECT modificationTime FROM UserSettings WHERE globalRowId = ?",
				statement -> {
					statement.setLong("globalRowId", rowId);
				},
				set -> {
					return set.getRequiredTimeStampAsMillis("modificationTime");
				}, Long.MIN_VALUE);
	}
}
