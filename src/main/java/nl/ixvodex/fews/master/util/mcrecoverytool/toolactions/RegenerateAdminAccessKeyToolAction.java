/*
 * Replaces the stored access key hash of an existing user and prints the new key. The first
 * argument is an optional user name that defaults to the database's MC id. The second is an
 * optional access key. Without a key, a 40-character key is generated and hashed as is. With a
 * key, the hash is derived by the same suffix-and-cut-to-40 steps as in
 * GenerateAdminAccessToolAction.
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
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.PasswordGenerator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegenerateAdminAccessKeyToolAction implements CommandLineToolAction
{
	private static final Logger log = LogManager.getLogger();
	private final CommandLineOption<MCRecoveryTool> option;

	@SuppressWarnings("unused")
	public RegenerateAdminAccessKeyToolAction(final CommandLineOption<MCRecoveryTool> option) throws Exception
	{
		this.option = option;
	}

	@Override public String getTitle() {return "RegenerateAdminAccessKey";}

	@Override public void validate()
	{
		// Up to three values pass here, but run uses a given key only when there are exactly two.
		// With three arguments the third is ignored and a generated key is used.
		if (this.option.getArgumentValues() != null && this.option.getArgumentValues().length > 3)
		{
			throw new IllegalArgumentException(String.format("Too many arguments %s", this.option));
		}
	}

	@Override public boolean isActionable() {return true;}

	private static void updateAccessKeyForUser(final ExtendedConnection connection, final User user, final String accessKeyHash) throws SQLException
	{
		// The row is matched by the user's mcId and entryId. This only updates existing rows and
		// adds none for a user without one.
		connection.execute("UPDATE AccessKeyHashes SET accessKeyHash=? WHERE userMcId=? AND userEntryId=?", preparedStatement -> {

			final ExtendedPreparedStatement statement = preparedStatement;
			statement.setString("accessKeyHash", accessKeyHash);
			statement.setString("userMcId", user.getMcId());
			statement.setLong("userEntryId", user.getEntryId());

			FewsSqlUtils.executeUpdate(statement);
			statement.getConnection().commit();
		});
	}

	@Override
	public void run() throws Exception
	{
		final MCRecoveryTool commandLineTool = this.option.getCommandLineTool();
		try (ExtendedConnection connection = commandLineTool.getDataSource().getConnection())
		{
			final String mcId = commandLineTool.getMcId();
			if (mcId == null)
				throw new IllegalStateException("No MC id set for current database. Cannot regenerate an access key");

			// With no arguments, the user whose name equals the MC id is the one updated.
			String userName = mcId;
			if (this.option.getArgumentValues() != null && this.option.getArgumentValues().length >= 1)
			{
				userName = this.option.getArgumentValues()[0];
			}

			final User byName = UsersTable.getByName(connection, userName);
			if (byName == null)
				throw new IllegalStateException(String.format("No user with %s found in the database.", userName));

			log.info("Regenerate access key for user: {}", userName);

			// A generated key is hashed directly, without the suffix used for a key given as an
			// argument.
			String accessKey = PasswordGenerator.generatePassword(40);
			String accessKeyHash = ChecksumUtils.toSha256BinHex(accessKey);

			// For example, arguments [admin, secret] hash the first 40 characters of "secret"
			// followed by the suffix, and "secret" is what gets printed.
			if (this.option.getArgumentValues() != null && this.option.getArgumentValues().length == 2)
			{
				accessKey = this.option.getArgumentValues()[1];
				accessKeyHash = ChecksumUtils.toSha256BinHex((accessKey + "d3lftf3wsd3lftf3wsd3lftf3wsd3lftf3wsd3lftf3ws").substring(0, 40));
			}
			RegenerateAdminAccessKeyToolAction.updateAccessKeyForUser(connection, byName, accessKeyHash);

			// The key goes to standard output with no trailing line break.
			System.out.print(accessKey);
			log.info("AccessKey was successfully regenerated.");
		}
	}
}
