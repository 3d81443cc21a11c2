/*
 * Command-line maintenance tool that opens every database connection listed in a clientConfig.xml
 * file and applies the chosen tool actions to each database in turn. main sets up process-wide
 * settings and logging, then init builds the option definitions, validates the arguments and
 * creates the tool, which connects to each data source and reads its mcId, databaseIntId and
 * global row id regeneration time. run walks the data sources through the shared dataSourceIndex,
 * so the per-database getters answer for the current database while the CommandLineProcessor
 * executes the actions. Rows collected in the current DeletedRowsBuilder are then deleted through
 * the matching DeletedRowsProcessor, and close closes the data sources.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.common.commandline.CommandLine;
import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineProcessor;
import nl.ixvodex.fews.common.commandline.CommandLineTool;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.commandline.ConfirmationOption;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsInfo;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.ClearConfigAllToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.ClearConfigNonActiveToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.ClearDatabaseToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.ClearDownForecastingShellsToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.ClearForecastingShellsToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.ClearTimeSeriesByEnsembleMemberId;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.DatabaseExportToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.DatabaseImportToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.DeleteRowsByAgeInDaysToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.DeleteRowsByVarcharColumnConditionToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.ExportDeletedRowsToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.GenerateAdminAccessToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.RegenerateAdminAccessKeyToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.toolactions.TestConnectToolAction;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnitTestThreadGroup;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.ObjIntConsumer;
import nl.ixvodex.util.logging.FastLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements AutoCloseable so that the try-with-resources in main closes the data sources even
 * when run throws.
 */
public final class MCRecoveryTool implements CommandLineTool<MCRecoveryTool>, AutoCloseable
{
	/**
	 * Assigned in the static block only after console logging has been initialised.
	 */
	private static final Logger log;
	/**
	 * Captured when the class is initialised and used by main to report the total run time on
	 * success or failure.
	 */
	private static final long START_TIME_NANOS;

	private final CommandLine<MCRecoveryTool> commandLine;
	private final CommandLineProcessor<MCRecoveryTool> commandLineProcessor;
	private final boolean verbose;
	/**
	 * The five arrays below are parallel, all of the length of dataSources and addressed by
	 * dataSourceIndex; for a database without mcId (allowed only in unit tests) the mcId,
	 * processor and builder entries stay null and the int id stays 0.
	 */
	private final ExtendedDataSource[] dataSources;
	private final String[] mcIds;
	private final int[] databaseIntIds;
	private final DeletedRowsProcessor[] deletedRowsProcessors;
	private final DeletedRowsBuilder[] deletedRowsBuilders;

	/**
	 * When set, run starts every database with ConfirmationOption.ALL so no console prompt is
	 * shown.
	 */
	private final boolean force;
	/**
	 * Only exposed through isLocalMcDeletion for the tool actions to read.
	 */
	private final boolean localMcDeletions;

	/**
	 * Cursor shared by forEach, forEachWithIndex and all per-database getters; those getters are
	 * only meaningful inside one of these loops, because after a loop it equals
	 * dataSources.length.
	 */
	private int dataSourceIndex = 0;
	/**
	 * Replaced by the option returned from each console answer, so one answer can affect later
	 * prompts; run resets it for every database.
	 */
	private ConfirmationOption confirmationOption =  ConfirmationOption.ASK;

	static
	{
		// Console logging is only set up here outside the unit test thread group.
		if (UnitTestThreadGroup.getCurrent() == null)
		{
			LogUtils.initConsole();
		}
		XmlUtils.setFactoryProperties();
		log = LogManager.getLogger();
		START_TIME_NANOS = System.nanoTime();
	}

	/**
	 * Private; instances are only created by the factory after every connection has been tested.
	 */
	private MCRecoveryTool(final CommandLine<MCRecoveryTool> commandLine,
						   final ExtendedDataSource[] dataSources, final String[] mcIds, final int[] databaseIntIds,
						   final DeletedRowsProcessor[] deletedRowsProcessors,
						   final DeletedRowsBuilder[] deletedRowsBuilders)
			throws Exception
	{
		this.commandLine = commandLine;

		force = commandLine.contains("--force");
		this.verbose = commandLine.contains("--verbose");
		localMcDeletions = commandLine.contains("--localMcDeletions");
		this.dataSources = dataSources;
		this.mcIds = mcIds;
		this.databaseIntIds = databaseIntIds;
		this.deletedRowsProcessors = deletedRowsProcessors;
		this.deletedRowsBuilders = deletedRowsBuilders;

		// Created last and given this instance, so tool actions run by the processor can call back
		// into the getters and confirmDeletion.
		commandLineProcessor = new CommandLineProcessor<>(commandLine, this);
	}

	public boolean isForce()
	{
		return force;
	}

	public boolean isLocalMcDeletion()
	{
		return localMcDeletions;
	}

	public ExtendedDataSource getDataSource()
	{
		return dataSources[dataSourceIndex];
	}

	public DeletedRowsProcessor getDeletedRowsProcessor()
	{
		return deletedRowsProcessors[dataSourceIndex];
	}

	public String getMcId()
	{
		return mcIds[dataSourceIndex];
	}

	public DeletedRowsBuilder getDeletedRowsBuilder()
	{
		return deletedRowsBuilders[dataSourceIndex];
	}

	int getDatabaseIntId()
	{
		return databaseIntIds[dataSourceIndex];
	}

	/**
	 * Builds the option definitions; each add...build pair defines one option, and the options
	 * carrying a tool action decide what run executes against each database. The four *_older_than
	 * options share DeleteRowsByAgeInDaysToolAction and differ only in the table name, and the
	 * three -clear_ts_* column options share DeleteRowsByVarcharColumnConditionToolAction with a
	 * table and column.
	 */
	private static CommandLine<MCRecoveryTool> createCommandLineInterface()
	{
		final String listDefaultConfigurationFiles = MCRecoveryToolUtils.getListDefaultConfigurationFiles();

		// The executable name in the usage header depends on the operating system.
		final String appName = String.format("%s mcrecoverytool -Xms512m ",
				SystemUtils.IS_LINUX ? "mctools" : "mctools.exe");

		final String debugMode = String.format("%s -DLOG4J_DEBUG=true", appName);

		return CommandLine.<MCRecoveryTool>newBuilder("\n\n  Usage:\n\n    " + appName,
				"Debug mode is activated by inserting -DLOG4J_DEBUG=true" +
						" after the java command, e.g. " +
						debugMode + "\n\n", true)
				.add("--help", "Prints this message.")
				.setAlternatives("/?", "-h", "-help").build()
				.add("--force", "Flag for running MCRecoveryTool without user confirmation.").asFlag()
				.setAlternatives("-f").build()
				.add("--verbose", "Flag for printing all statements, including the ones that do not have any affected rows.").asFlag()
				.setAlternatives("-v").build()
				.add("--silent", "Flag for disabling logging to the console. Logging will only be written to the log file.").asFlag().build()
				.add("--localMcDeletions", "Flag for not deleting via the DeletedRows. " +
						"This enables a faster -clear_database tool action, but does not distribute the deletion across all MCs in the synchronization pool that are not listed in the Mc synchronization pool.")
						.asFlag().build()
				.add("-c", "clientConfig.xml file specifying the database connections to operate on.", "clientConfig.xml").asArgument().build()
				.add("-test_connection", "Tests the connection to the database.").setArgumentCountRange(0, 0)
						.setToolAction(TestConnectToolAction::new).build()
				.add("-clear_database", "Wipes all data records in one or more Delft-FEWS databases (except DatabaseSchemaInfo, VersionManagement, LastIssuedTimestamp and TableLocalModificationTimes). " +
						"For single Mcs see --localMcDeletions for faster operation.")
						.setToolAction(ClearDatabaseToolAction::create).build()
				.add("-clear_config_nonactive", "Clears all non-active configurations from the following tables: "
						+ listDefaultConfigurationFiles + ".")
						.setToolAction(new ClearConfigNonActiveToolAction()).build()
				.add("-clear_config_all", "Clears all configuration from the MC database of the following tables: "
						+ listDefaultConfigurationFiles
						+"Also removes non-active ConfigRevisionSets and Tasks and WorkflowTargetFsss that are not detected in the latest config revision.")
						.setToolAction(new ClearConfigAllToolAction()).build()
				.add("-clear_fss", "Clears registry of no longer used Forecasting Shell Servers from the AdminInterface/SystemMonitor by fssId.", "fssId")
						.setArgumentCountRange(1, 100).setAllowMultiple()
						.setAlternatives("-clear_forecasting_shells")
						.setToolAction(new ClearForecastingShellsToolAction()).build()
				.add("-clear_down_fss", "Clears all Forecasting Shell Servers that haven't given a heartbeat for at least one hour.").setAllowMultiple()
						.setAlternatives("-clear_down_forecasting_shells")
						.setToolAction(new ClearDownForecastingShellsToolAction()).build()
				.add("-clear_ts_older_than", "Clears all timeseries records older than the specified interval in days.", "days")
						.setToolAction(new DeleteRowsByAgeInDaysToolAction("TimeSeries")).build()
				.add("-clear_logs_older_than", "Clears all log records older than the specified interval in days.", "days")
						.setToolAction(new DeleteRowsByAgeInDaysToolAction("LogEntries")).build()
				.add("-clear_thresholdevents_older_than", "Clears all threshold event records older than the specified interval in days.", "days")
						.setToolAction(new DeleteRowsByAgeInDaysToolAction("ThresholdEvents")).build()
				.add("-clear_warmstates_older_than", "Clears all warmstates records older than the specified interval in days.", "days")
						.setToolAction(new DeleteRowsByAgeInDaysToolAction("WarmStates")).build()
				.add("-clear_ts_module", "Clears all timeseries records with one or more moduleInstanceIds.", "moduleInstanceId")
						.setArgumentCountRange(1, 100).setAllowMultiple()
						.setToolAction(new DeleteRowsByVarcharColumnConditionToolAction("TimeSeries", "moduleInstanceId")).build()
				.add("-clear_ts_creator", "Clears all timeseries records with the specified creatorTaskRunId.", "creatorTaskRunId")
						.setArgumentCountRange(1, 100)
						.setToolAction(new DeleteRowsByVarcharColumnConditionToolAction("TimeSeries", "creatorTaskRunId")).build()
				.add("-clear_ts_ensemble", "Clears all timeseries records with the specified ensembleMemberid.", "ensembleMemberId")
						.setArgumentCountRange(1, 100).setAllowMultiple()
						.setToolAction(new DeleteRowsByVarcharColumnConditionToolAction("TimeSeries", "ensembleMemberId")).build()
				.add("-clear_ts_ensemble_range", "Clears all timeseries records within the specified range. The range has to be specified after the identifier " +
						"followed by the $-sign. Suppose the identifier is 'QPF', then the range has to be specified immediately after 'QPF$'. For instance, \"QPF$*\" deletes all timeseries records " +
						"for which the identifier is 'QPF'. \"QPF$5\" deletes all timeseries records where the index 5 is included in the range, e.g. 'QPF$5', 'QPF$0-10' and so forth. " +
						"\"QPF$7-10\" deletes all timeseries records where the indices 7-10 overlap in the range, e.g. 'QPF$7', 'QPF$8', 'QPF$0-7', 'QPF$10-20' and so forth. " +
						"When 'main' is specified as the identifier, the command will not be processed, since this record has a special-purpose and should always be present.", "<Identifier>$<Range>")
						.setAllowMultiple().setArgumentCountRange(1, 100)
						.setToolAction(ClearTimeSeriesByEnsembleMemberId::create).build()
				.add("-regenerate_access_key", "(Re-)generates the access key for the user with the user name that is passed as argument. If no user name is passed "
						+"the mcId is assumed as user name. If the user doesn't exist an error will be logged. To set a access key for an existing user, path both the user name and access key",
						"user", "accessKey").setArgumentCountRange(0, 2)
						.setToolAction(RegenerateAdminAccessKeyToolAction::new).build()
				.add("-generate_admin_access", "Generates admin interface access for the specified user and access key. Only allowed if a user doesn't exists yet.",
						"user", "access_key").setArgumentCountRange(2, 2)
						.setToolAction(GenerateAdminAccessToolAction::new).build()
				.add("-export_deleted_rows", "Exports the deleted rows as zip file", " zipfile").setArgumentCountRange(0, 1)
						.setUnsupportedToolAction(ExportDeletedRowsToolAction::new).build()
				.add("-export_db", "Exports the database as a local database, e.g local.fdb for Firebird, local.hsqldb for hsqldb, local.derby for Derby", " dbfile")
						.setUnsupportedToolAction(DatabaseExportToolAction::new).build()
				.add("-import_db", "Import the specified database", "database file or directory, e.g local.fdb for Firebird, local.hsqldb for hsqldb, local.derby for Derby")
						.setUnsupportedToolAction(DatabaseImportToolAction::new).build()
				.build();
	}

	public void validate(CommandLineToolAction[] toolActions) throws Exception
	{
		// An empty action list is rejected before any action validates itself.
		if (toolActions.length == 0)  throw new IllegalArgumentException("No toolactions specified for " + commandLine.getHeader());
		for (CommandLineToolAction toolAction : toolActions)  toolAction.validate();
	}

	private boolean confirmAtConsole(final String question) throws IOException
	{
		// The option returned for the answer replaces the stored one before its confirmation state
		// is read.
		confirmationOption = confirmationOption.confirmAtConsole(question);
		return confirmationOption.isConfirmed();
	}

	<E extends Exception> void forEachWithIndex(ObjIntConsumer<ExtendedDataSource,E> consumer) throws E
	{
		// The loop variable is the field itself, so getters called by the consumer return the
		// entries of the current database; null dataSources (a --help run) gives no iterations.
		for (dataSourceIndex = 0; dataSources != null && dataSourceIndex<dataSources.length;dataSourceIndex++)
			consumer.accept(getDataSource(), dataSourceIndex);
	}

	<E extends Exception> void forEach(Consumer<ExtendedDataSource, E> consumer) throws E
	{
		for (dataSourceIndex = 0; dataSources != null && dataSourceIndex<dataSources.length; dataSourceIndex++)
			consumer.accept(getDataSource());
	}

	/**
	 * For each database in order: reset confirmation, run all actions, then flush collected row
	 * deletions.
	 */
	public void run() throws Exception
	{

		forEach(dataSource ->
		{
			// Reset per database so an earlier database's answers do not carry over unless --force
			// was given.
			confirmationOption =  force? ConfirmationOption.ALL: ConfirmationOption.ASK;
			if (dataSources.length > 0)
				log.info("Operating on %s, with mcId %s databaseIntId %d", dataSource, getMcId(),  getDatabaseIntId());
			commandLineProcessor.run();
			final DeletedRowsBuilder deletedRowsBuilder = getDeletedRowsBuilder();
			final DeletedRowsProcessor deletedRowsProcessor = getDeletedRowsProcessor();
			// Deletion is skipped when no action added rows to this database's builder.
			if (!deletedRowsBuilder.isEmpty())
			{
				// The deleted rows are built with a fresh global row id taken from this same data
				// source, then handed to its processor; a null result means no summary is logged.
				final ProcessedDeletedRowsInfo processedDeletedRowsInfo = deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataSource)));
				if (processedDeletedRowsInfo != null)
					log.info(processedDeletedRowsInfo.getSummary());
			}
		 });
	}

	@Override
	public void close()
	{
		// Uses forEach, so nothing is closed when dataSources is null.
		forEach(ExtendedDataSource::close);
	}

	/**
	 * length equals dataSources.length, or 0 with dataSources null, in which case every array is
	 * empty and no connection is made.
	 */
	private static MCRecoveryTool createMCRecoveryToolFromDataSources(final CommandLine<MCRecoveryTool> commandLine,
																	  final ExtendedDataSource[] dataSources, final int length)
			throws Exception
	{
		final boolean verbose = commandLine.contains("--verbose");
		final int[] databaseIntIds = new int[length];
		final String[] mcIds = new String[length];
		final DeletedRowsProcessor[] deletedRowsProcessors = new DeletedRowsProcessor[length];
		final long[] regenerationTimes = new long[length];
		final DeletedRowsBuilder[] deletedRowsBuilders = new DeletedRowsBuilder[length];

		for (int i = 0; i < length; i++)
		{
			long startTime = System.nanoTime();
			log.info("Connecting to %s", verbose? dataSources[i].getUrl(): dataSources[i]);
			// Each connection is tested first, so an unreachable database fails before anything is
			// read from it.
			dataSources[i].testConnection();
			long connectTime = System.nanoTime() - startTime;
			mcIds[i] = new LocalMcIdTable(dataSources[i]).getMcId();
			// A missing mcId aborts construction outside unit tests; inside them the remaining
			// lookups for that database are skipped.
			if (mcIds[i] == null)
			{
				// allow an uninitialized McId in unit tests
				if (!SystemUtils.isUnitTestRunning())
					throw new IllegalStateException("Missing mcId in LocalMcId table in database");
			}
			else
			{
				// The connection is only needed to read the databaseIntId and is closed right
				// after.
				try (final ExtendedConnection connection = dataSources[i].getConnection())
				{
					databaseIntIds[i] = FewsSqlUtils.getDatabaseIntId(connection);
				}
				long serverTime = dataSources[i].getCurrentServerTime();
				deletedRowsProcessors[i] = new DeletedRowsProcessor(dataSources[i], mcIds[i], new RowIdSet(),
						Long.MAX_VALUE);
				regenerationTimes[i] = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSources[i]);
				// The builder name embeds the databaseIntId, for example "MCRecoveryTool7" for id
				// 7.
				deletedRowsBuilders[i] = new DeletedRowsBuilder(regenerationTimes[i],
						String.format("MCRecoveryTool%d", databaseIntIds[i]));
				// Copy of the loop counter, since the log suppliers below can only capture an
				// effectively final variable.
				int finalI = i;
				// Suppliers defer formatting the values until the message is actually logged.
				log.info("Connected to %s (%s) with mcId %s and databaseIntId %s in %s and database time %s (GMT)",
						dataSources[i]::getDatabaseTypeName,
						dataSources[i]::getDatabaseProductVersion,
						() -> mcIds[finalI],
						() -> databaseIntIds[finalI],
						() -> DateUtils.formatTimeSpanNanos(connectTime),
						() -> DateUtils.toString(serverTime));
			}
		}
		return new MCRecoveryTool(commandLine, dataSources, mcIds, databaseIntIds, deletedRowsProcessors,
				deletedRowsBuilders);
	}

	/**
	 * Resolves the -c clientConfig file into data sources and returns null, which makes main skip
	 * run, when the file is missing or not given.
	 */
	private static MCRecoveryTool createMCRecoveryToolFromDataSources(final CommandLine<MCRecoveryTool> commandLine)
			throws Exception
	{
		final boolean helpSpecified = commandLine.contains("--help");
		File file = null;
		// With --help no file is required; file stays null and a tool with no databases is
		// created.
		if (!helpSpecified)
		{
			CommandLineOption option = commandLine.get("-c");
			// Only the first value of -c is used.
			file = option == null? null: new File(option.getArgumentValues()[0]);
			if (file == null)
			{
				log.error("No clientConfig.xml file specified. Missing command line argument, e.g. -c clientConfig.xml");
				return null;
			}
			if (!FileUtils.exists(file))
			{
				log.error("The specified clientConfig %s does not exist", file);
				return null;
			}
		}



		// In a --help run this logs a null file.
		log.info("Reading connections from %s", file);

		ExtendedDataSource[] dataSources = file == null? null: DataSourceUtils.getDataSourcesFromClientConfigFile(FileUtils.toConfigFile(file), "MCRecoveryTool");

		int length = dataSources == null? 0: dataSources.length;

		// Without options only a warning is logged; with options, no configured databases is fatal
		// unless help was asked for or the command line is empty.
		if (!commandLine.hasOptions())
		{
			log.warn("No options specified. Add --help to see all the options.");
		}
		else if (length == 0 && !helpSpecified && !commandLine.isEmpty())
		{
			throw new IllegalStateException(
					String.format("No databases have been configured in the %s file. Tool cannot be run.", file));
		}

		// If connecting or construction throws, every data source is closed before the exception
		// propagates; on success the tool owns them and closes them in close.
		boolean ok = false;
		try
		{
			MCRecoveryTool mcRecoveryTool = createMCRecoveryToolFromDataSources(commandLine, dataSources, length);
			ok = true;
			return mcRecoveryTool;
		}
		finally
		{
			if (!ok && dataSources != null)
			{
				for (ExtendedDataSource dataSource : dataSources)
					dataSource.close();
			}
		}
	}

	/**
	 * The query yields a Box of affected row count and question text, or null for nothing to do. A
	 * positive count asks at the console; a count of 0 returns false, logging the question only in
	 * verbose mode, so a zero-count query in verbose mode prints its text and nothing is deleted.
	 */
	public boolean confirmDeletion(Function<MemoryResultSet,Box<Long,String>,Exception> query, final MemoryResultSet affectedRow) throws Exception
	{
		Box<Long,String> areAffectedRows = query.apply(affectedRow);
		if (areAffectedRows==null) return false;
		String question = areAffectedRows.getObject1();
		final boolean[] confirmed = {false};
		if (areAffectedRows.getObject0().longValue() > 0)
		{
			confirmed[0] = confirmAtConsole(question);
		}
		else
		{
			if (!verbose) return false;
			log.info(question);
		}
		return confirmed[0];
	}

	static MCRecoveryTool init(final String... args) throws Exception
	{
		CommandLine<MCRecoveryTool> commandLineInterface = createCommandLineInterface();
		CommandLine<MCRecoveryTool> commandLine = commandLineInterface.createCommandLineTool(args);
		// With --help the full help is printed and validation is skipped, but a tool is still
		// created.
		if (commandLine.contains("--help"))
		{
			log.info(commandLineInterface.getFullHelpText());
		}
		else
		{
            try
            {
                commandLine.validate();
            }
            catch (final Exception e)
            {
                // Any validation error is rethrown together with the full help text.
                throw new IllegalArgumentException(String.format("Invalid options specified:\n %s %s", e.getMessage(),
						commandLine.getFullHelpText()));
            }
        }
		return createMCRecoveryToolFromDataSources(commandLine);
	}

	public static void main(final String... args) throws Exception
	{
		ThreadUtils.registerThread();
		// GMT becomes the default time zone so dates in the log are formatted the same on every
		// machine.
		TimeZone.setDefault(TimeZoneUtils.GMT);
		System.setProperty("java.awt.headless", "true");
		// Set timer to high resolution
		SystemUtils.forceTimeHighResolution();

		// Stays -1 unless init and run complete without an exception.
		int exitCode = -1;
		try
		{
			// Shut down logging when the JVM exits
			Runtime.getRuntime().addShutdownHook(new Thread(LogManager::shutdown));
			FastLayout.setApplicationInfo(App::getRuntimeInformation);
			FewsSqlUtils.initJdbc();
			// --silent is read from the raw arguments because logging is configured before the
			// command line is parsed.
			final boolean silent = StringArrayUtils.contains(args, "--silent");
            // The log.txt file appender is only installed outside unit tests.
            if (UnitTestThreadGroup.getCurrent() == null)
                LogUtils.init(new File("log.txt"), 1, true, true);
			if (silent)
				LogUtils.removeAppender("console");

			// Add default exception handler
			Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
			{
				// Interruption is treated as a deliberate stop, for uncaught exceptions in any
				// thread.
				if (throwable instanceof Interruption)
				{
					// Interruptions are not logged
					return;
				}
				log.error("UnexpectedError %s", throwable);
			});
			log.info(App::getRuntimeInformation);

			// A null tool from init means nothing to run; try-with-resources closes a non-null
			// tool even if run throws.
			try (MCRecoveryTool mcRecoveryTool = init(args))
			{
				if (mcRecoveryTool != null)
					mcRecoveryTool.run();
			}
			exitCode = 0;
			log.info("%s finished successfully in %s", MCRecoveryTool.class::getSimpleName,
					() -> DateUtils.formatDurationNanos(START_TIME_NANOS));
		}
		catch (Interruption ignored)
		{
		}
		catch (final Exception e)
		{
			// Interruption is caught before this and ends quietly with exit code -1; other
			// exceptions are rethrown to the test under unit tests and logged with the elapsed
			// time otherwise.
			if (SystemUtils.isUnitTestRunning())
			{
				throw e;
			}
			else
			{
				exitCode = -1;
				log.error("%s failed in %s due to %s", MCRecoveryTool.class.getSimpleName(),
						DateUtils.formatDurationNanos(START_TIME_NANOS), e);
			}
		}
		finally
		{
			// Under unit tests the JVM is not exited and logging is left running; otherwise logs
			// are flushed and the process exits with 0 or -1.
			if (!SystemUtils.isUnitTestRunning())
			{
				LogManager.shutdown();
				System.exit(exitCode);
			}
		}
	}

}
