/*
 * Keeps a database table of user records keyed by mcId and entryId, and converts each row into a
 * User. Lookups match user names without regard to case, compare only the first 30 characters, and
 * use the newest row when several match. addIfAbsent and upsert look a user up by user name and
 * then by display name, and only add a row when neither matches. Deleting a user removes their
 * settings and access key hashes, then renames the row to DELETED_USER rather than removing it.
 * getAll hides rows with that name, and add and update refuse it.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

public class UsersTable
{
	/**
	 * Marker user name given to deleted rows; getAll skips it, and add and update reject it.
	 */
	public static final String DELETED_USER = "*deleted";

	private final ExtendedDataSource dataSource;

	public UsersTable(final ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * Checks the composite primary key on mcId and entryId and indices on globalRowId and
	 * userName; the two indices are checked with opposite boolean flags.
	 */
	public void checkKeysAndIndices() throws Exception
	{
		FewsSqlUtils.checkPrimaryKey(dataSource, "Users", "mcId", "entryId");
		FewsSqlUtils.checkIndex(dataSource, "Users", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "Users", false, "userName");
	}

	public boolean exists() throws Exception
	{
		return dataSource.tableExists("Users");
	}

	/**
	 * Each lookup runs in its own tryExecute call; a match on either name is returned unchanged,
	 * so its email address is kept.
	 */
	public User addIfAbsent(final String userName, final String displayName) throws Exception
	{
		// Reuse existing user
		User user = dataSource.tryExecute(c -> getByName(c, userName));
		if (user != null) return user;

		// Reuse existing user with the same display name but different user name
		user = dataSource.tryExecute(c -> getByName(c, displayName));
		if (user != null) return user;

		return upsert(userName, displayName, null);
	}

	public User upsert(final String userName, final String displayName, final String emailAddress) throws Exception
	{
		// Arguments validation
		Arguments.require.notNull(userName).notNull(displayName);
		// A non-null email address must contain '@'; parseRow uses the same test to tell a real
		// address from a stored display name.
		if (emailAddress != null) Arguments.require.isTrue(String::contains, "@", emailAddress);

		// Reuse existing user
		User user = getByName(userName);
		if (user == null) user = getByName(displayName);
		if (user == null) return add(userName, displayName, emailAddress);

		// Only the email address is replaced; the stored user name and display name are kept even
		// when the arguments differ.
		user = new User(user.getMcId(), user.getEntryId(), user.getUserName(), user.getUserDisplayName(), emailAddress);
		update(user);
		return user;
	}

	public User add(final String userName, final String displayName, final String emailAddress) throws Exception
	{
		// Arguments validation
		Arguments.require.notEquals(userName, DELETED_USER);

		// The key is built from the data source's mcId and the next value of entryIdSequence, so
		// it never depends on the name.
		final String mcId = FewsSqlUtils.getMcId(dataSource);
		final long entryId = dataSource.getLong("SELECT NEXT VALUE FOR entryIdSequence");

		dataSource.execute("INSERT INTO Users (mcId, entryId, userName[, userDisplayName], emailAddress)", ps -> {
			ps.setString("mcId", mcId);
			ps.setLong("entryId", entryId);
			ps.setString("userName", TextUtils.left(userName, 30));
			// Without a userDisplayName column the display name is stored in emailAddress
			if (ps.findParameter("userDisplayName") != -2 || emailAddress != null)
			{
				ps.setString("emailAddress", emailAddress);
			}
			else
			{
				ps.setString("emailAddress", displayName);
			}
			ps.setString("userDisplayName", displayName);
			FewsSqlUtils.commitInsert(ps);
		});
		return new User(mcId, entryId, userName, displayName, emailAddress);
	}

	public boolean update(final User user) throws Exception
	{
		// Arguments validation
		Arguments.require.notNull(user.getMcId()).isTrue(user.getEntryId() > -1);
		Arguments.require.notEquals(user.getUserName(), DELETED_USER);

		// Returns whatever tryCommitExecuteUpdate reports, instead of throwing when no row is
		// updated.
		return dataSource.tryExecute("UPDATE Users SET [userDisplayName=?,] emailAddress=?, userName=? WHERE mcId=? AND entryId=?", ps -> {
			ps.setString("mcId", user.getMcId());
			ps.setLong("entryId", user.getEntryId());
			ps.setString("userName", user.getUserName());
			// Without a userDisplayName column the display name is stored in emailAddress
			if (ps.findParameter("userDisplayName") != -2 || user.getEmailAddress() != null)
			{
				ps.setString("emailAddress", user.getEmailAddress());
			}
			else
			{
				ps.setString("emailAddress", user.getUserDisplayName());
			}
			ps.setString("userDisplayName", user.getUserDisplayName());
			return FewsSqlUtils.tryCommitExecuteUpdate(ps);
		});
	}

	public User[] getAll() throws Exception
	{
		final MemoryResultSet table = dataSource.parse("SELECT mcId, entryId, userName[, userDisplayName], emailAddress, modificationTime, globalRowId"
			+ " FROM Users"
			+ " WHERE userName <> '" + DELETED_USER + "' "
			, ps -> new MemoryResultSet(ps));

		if (table.isEmpty()) return User.clasz.emptyArray();
		// Sorting by name, then modificationTime, then globalRowId puts each name's most recent
		// row last in its group; the filter keeps a row only when the next row's userName differs,
		// so each name appears once.
		table.sort("userName", "modificationTime", "globalRowId");
		table.setKeyColumns("userName");
		return table.toArrayWhere(User.clasz, o -> table.error(o), table::isKeyDifferentFromNextRow, UsersTable::parseRow);
	}

	public User getByName(final String name) throws Exception
	{
		// Returns null instead of failing when the table does not exist yet.
		if (!dataSource.tableExists("Users")) return null;
		return dataSource.tryExecute(c -> getByName(c, name));
	}

	public static User getByName(final ExtendedConnection connection, final String userName) throws Exception
	{
		Arguments.require.notNull(connection).notNull(userName);
		// The comparison uppercases both sides, so "JSmith" and "jsmith" find the same rows.
		final MemoryResultSet table = (MemoryResultSet) connection.parse("SELECT mcId, entryId, userName as userName [, userDisplayName], emailAddress, creationTime, globalRowId"
				+ " FROM Users"
				+ " WHERE UPPER(userName) = ?"
			, ps -> ps.setString(1, TextUtils.left(userName, 30).toUpperCase()) // User names are stored truncated to 30 characters
			, ps -> new MemoryResultSet(ps));
		if (table.isEmpty()) return null;
		table.sort("creationTime", "globalRowId");
		table.last(); // We must use the last added user definition!
		return parseRow(table);
	}

	public User getByPrimaryKey(final long entryId, final String mcId) throws Exception
	{
		final MemoryResultSet table = dataSource.parse("SELECT mcId, entryId, userName[, userDisplayName], emailAddress, creationTime, globalRowId"
				+ " FROM Users"
				+ " WHERE entryId = ? AND mcId= ?"

			, ps -> {
				ps.setLong("entryId", entryId);
				ps.setString("mcId", mcId);
			}
			, ps -> new MemoryResultSet(ps));
		if (table.isEmpty()) return null;
		table.sort("creationTime", "globalRowId");
		table.last(); // We must use the last added user definition!
		return parseRow(table);
	}

	/**
	 * When no display name is stored, it is derived from the emailAddress column or falls back to
	 * the user name. A value without '@' in emailAddress is then cleared, because it held a
	 * display name and not an address.
	 */
	private static User parseRow(final ExtendedResultSet rs) throws Exception
	{
		final String mcId = rs.getString("mcId");
		final long entryId = rs.getLong("entryId");
		final String userName = rs.getString("userName");
		String userDisplayName = TextUtils.trimToNull(rs.getString("userDisplayName"));
		String emailAddress = TextUtils.trimToNull(rs.getString("emailAddress"));
		if (userDisplayName == null && emailAddress != null) userDisplayName = convertEmailToUserDisplayName(emailAddress);
		if (userDisplayName == null) userDisplayName = userName;
		if (emailAddress != null && !emailAddress.contains("@")) emailAddress = null;
		return new User(mcId, entryId, userName, userDisplayName, emailAddress);
	}

	/**
	 * For "john.smith@host" the part before '@' is "john.smith", split into "john" and "smith";
	 * the first and last parts get an uppercase first letter and are joined again. Middle parts
	 * are left as they are, and a name without a dot is returned unchanged. When leftFrom yields
	 * null, the whole input is returned.
	 */
	private static String convertEmailToUserDisplayName(final String emailAddress)
	{
		final String userName = TextUtils.leftFrom(emailAddress, '@');
		if (userName == null) return emailAddress;
		if (!userName.contains(".")) return userName;
		final String[] parts = TextUtils.split(userName, '.');
		parts[0] = TextUtils.toFirstLetterUppercase(parts[0]);
		parts[parts.length - 1] = TextUtils.toFirstLetterUppercase(parts[parts.length - 1]);
		return TextUtils.join(parts);
	}

	public void delete(final User user) throws Exception
	{
		// The dependent settings and access key hashes are removed before the row is renamed,
		// while the user's keys are still known.
		new UserSettingsTable(dataSource).delete(user);
		new AccessKeyHashesTable(dataSource).delete(user);
		//noinspection HardCodedStringLiteral
		dataSource.execute("UPDATE Users SET userName='" + DELETED_USER + "' WHERE entryId = ? AND mcId=?", ps -> {
			ps.setLong("entryId", user.getEntryId());
			ps.setString("mcId", user.getMcId());
			FewsSqlUtils.tryCommitExecuteUpdate(ps);
		});
	}
}
