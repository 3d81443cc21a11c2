/*
 * Creates a new user in the database, gives it an access key and puts it in the AI_ADMIN group.
 * validate checks the two arguments, a user name and an access key. run then opens one connection
 * from the tool's data source and calls three insert helpers in a fixed order. The user row comes
 * first, because the key hash row and the group mapping both refer to the user's mcId and entryId,
 * which are read back after that insert. Each helper draws its own entryId from entryIdSequence,
 * and the user and key rows are committed as soon as each is inserted.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import java.sql.SQLException;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GenerateAdminAccessToolAction implements CommandLineToolAction
{
	private static final Logger log = LogManager.getLogger();
	private final CommandLineOption<MCRecoveryTool> option;

	@SuppressWarnings("unused")
	public GenerateAdminAccessToolAction(final CommandLineOption<MCRecoveryTool> option) throws Exception
	{
		this.option = option;
	}

	@Override public String getTitle() {return "GenerateAdminAccess";}

	@Override public void validate() throws Exception
	{
		// Exactly two values are required: index 0 is the user name and index 1 the access key. A
		// null argument array counts as missing.
		if (this.option.getArgumentValues() == null || this.option.getArgumentValues().length != 2)
		{
			throw new Exception(String.format("Expected a user name and an access key as arguments %s", this.option));
		}
		// Only the name is checked here. The 30-character limit equals the truncation in
		// createUser, so a name that passes is stored unchanged and run's read-back by name finds
		// it.
		if (this.option.getArgumentValues()[0] == null || this.option.getArgumentValues()[0].length() > 30)
		{
			throw new Exception(String.format("User name must be given and be at most 30 characters %s", this.option));
		}
	}

	@Override public boolean isActionable() {return true;}

	/**
	 * Adds one AccessKeyHashes row that links the hash to the user through the user's mcId and
	 * entryId. Parameters are set by column name.
	 */
	private static void updateAccessKeyForUser(final ExtendedConnection connection, final String mcId, final User user, final String accessKeyHash) throws SQLException
	{
		connection.execute("INSERT INTO AccessKeyHashes (mcId, entryId, userMcId, userEntryId, accessKeyHash)", preparedStatement -> {

			final ExtendedPreparedStatement statement = preparedStatement;
			// The id is taken from the sequence inside the callback, so every inserted row gets a
			// fresh entryId.
			final long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");
			statement.setString("mcId", mcId);
			statement.setLong("entryId", entryId);
			statement.setString("accessKeyHash", accessKeyHash);
			statement.setString("userMcId", user.getMcId());
			statement.setLong("userEntryId", user.getEntryId());
			statement.setString("accessKeyHash", accessKeyHash);
			FewsSqlUtils.executeInsert(statement);
			statement.getConnection().commit();
		});
	}

	private static void assignAdminRoleToUser(final ExtendedConnection connection, final String mcId, final User user) throws SQLException
	{
		// Precondition: the user must carry an mcId and a non-negative entryId, because both are
		// written into the mapping row as the reference to the user.
		Arguments.require.notNull(user.getMcId()).isTrue(user.getEntryId() > -1L);
		connection.execute("INSERT INTO UserToGroupsMappings (mcId, entryId, userMcId, userEntryId, userGroup)",
						   preparedStatement -> {

			final ExtendedPreparedStatement statement = preparedStatement;
			final long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");
			statement.setString("mcId", mcId);
			statement.setLong("entryId", entryId);
			statement.setString("userMcId", user.getMcId());
			statement.setLong("userEntryId", user.getEntryId());
			statement.setString("userGroup", "AI_ADMIN");
			FewsSqlUtils.commitInsert(statement);
		});
	}

	/**
	 * Writes the same name, cut to 30 characters, into userName, userDisplayName and emailAddress.
	 */
	private static void createUser(final ExtendedConnection connection, final String mcId, final String userName) throws SQLException
	{
		connection.execute("INSERT INTO Users (mcId, entryId, userName[, userDisplayName], emailAddress)", preparedStatement -> {
			final ExtendedPreparedStatement statement = preparedStatement;

			statement.setString("mcId", mcId);
			statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));

			// For example, a 35-character name would keep only its first 30 characters. Names from
			// run never exceed 30, because validate rejects them.
			final String truncatedName = TextUtils.left(userName, 30);
			statement.setString("userName", truncatedName);
			statement.setString("userDisplayName", truncatedName);
			statement.setString("emailAddress", truncatedName);
			FewsSqlUtils.executeInsert(statement);
			statement.getConnection().commit();
		});
	}

	@Override public void run() throws Exception
	{
		final MCRecoveryTool commandLineTool = this.option.getCommandLineTool();
		try (ExtendedConnection connection = commandLineTool.getDataSource().getConnection())
		{
			final String userName = this.option.getArgumentValues()[0];
			final String accessKey = this.option.getArgumentValues()[1];

			// An existing name is refused, so this action never adds a second key or group mapping
			// to a user that already exists.
			final User byName = UsersTable.getByName(connection, userName);
			if (byName != null)
				throw new IllegalStateException(String.format("User with name %s was already found in the database.", userName));

			log.info("Generate access for user: {}", userName);

			final String mcId = commandLineTool.getMcId();

			GenerateAdminAccessToolAction.createUser(connection, mcId, userName);
			// createUser returns nothing, so the user is read back to get the mcId and entryId
			// assigned by the insert.
			final User byNameNew = UsersTable.getByName(connection, userName);
			if (byNameNew == null)
				throw new IllegalStateException(String.format("Failed to create User with name '%s'", userName));

			log.info("Generate access for user {}", this.option.getArgumentValues()[0]);
			// The key is appended to a fixed suffix, cut to 40 characters and hashed. A
			// 12-character key therefore keeps the first 28 suffix characters, and a key of 40 or
			// more characters loses the suffix entirely. RegenerateAdminAccessKeyToolAction
			// derives a given key's hash the same way.
			GenerateAdminAccessToolAction.updateAccessKeyForUser(connection, mcId, byNameNew,
																 ChecksumUtils.toSha256BinHex((accessKey + "d3lftf3wsd3lftf3wsd3lftf3wsd3lftf3wsd3lftf3ws").substring(0, 40)));
			GenerateAdminAccessToolAction.assignAdminRoleToUser(connection, mcId, byNameNew);

			log.info("Admin Access was successfully created for user {}", userName);
		}
	}
}
