/*
 * Checks whether the tool's data source can be reached and logs how long the test took. The data
 * source is taken from the option's tool once, at construction.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import java.sql.SQLException;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ElapsedTime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestConnectToolAction implements CommandLineToolAction
{
	private static final Logger log = LogManager.getLogger();
	private final ExtendedDataSource dataSource;

	public TestConnectToolAction(final CommandLineOption<MCRecoveryTool> option) throws Exception
	{
		// The tool must already have its data source when this action is constructed.
		this.dataSource = option.getCommandLineTool().getDataSource();
	}

	@Override public String getTitle() {return "Test connect";}

	@Override public void validate() {}

	@Override public boolean isActionable() {return true;}

	@Override public void run()
	{
		final ElapsedTime time = ElapsedTime.start();
		boolean connected = false;
		try
		{
			// Only SQLException is caught, and any other exception leaves run.
			this.dataSource.testConnection();
			connected = true;
		}
		catch (SQLException e)
		{
			// A failure is logged rather than thrown, so run returns normally either way.
			TestConnectToolAction.log.error(String.format("Could not connect to %s", this.dataSource.getDatabaseTypeName()));
		}
		finally
		{
			// Success is logged with the elapsed time measured from before the connection test.
			if (connected)
				TestConnectToolAction.log.info("Connected to {} in {}", this.dataSource, time);
		}
	}
}
