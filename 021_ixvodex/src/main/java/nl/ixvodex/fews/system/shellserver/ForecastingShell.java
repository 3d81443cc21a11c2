/*
 * Runs one task run in its own process and then exits with a ReturnCode value. main reads three or
 * four arguments: the synchroniser factory, the region path or name, the task run id and an
 * optional bin path. It initialises FewsInstance and relaunches itself when a patch needs a
 * restart. The constructor opens the local database, logging, a session with a master controller
 * and a synch manager, in that order. main then runs incoming synch, local purge and expiry
 * updates and the rolling barrel, builds the data store and runs the task run's workflow. After
 * that it always attempts outgoing synch and closes the session. A daemon thread watches standard
 * input and, through the static mainThread, can stop the whole sequence at any point.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.system.session.FSSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchConfigException;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

/**
 * One instance exists per process, created by main. Its fields hold the objects that init builds
 * and the later phases reuse; mainThread is static so the stdin watcher thread can reach it.
 */
public class ForecastingShell {
	private static final Logger log = Logger.getLogger(ForecastingShell.class);

    /**
     * Id of the task run this process executes. It is set once in the constructor and then used to
     * find the descriptor, to register the FS system activity and to decide which uploads use the
     * last synch time.
     */
    private String taskRunId;
    private ExtendedDataSource dataSource;
    private FSSession session;
    private SynchManager synchManager;
    private DataStore dataStore;
    private LocalIntIdManager localIntIdManager;
    private File cacheDir;
    /**
     * Set by main before anything else can fail, so WaitingForInputThread always has a thread to
     * stop.
     */
    private static Thread mainThread;

    public static void main(String[] args) {
        // Any other argument count ends the process at once with ARGUMENTS_INCORRECT (-4).
        if (args.length != 3 && args.length != 4) {
            System.out.println("Expected three or four arguments");
            System.exit(ReturnCode.ARGUMENTS_INCORRECT);
        }

        mainThread = Thread.currentThread();

	    String synchroniserFactory = args[0];
	    String regionPathOrName = args[1];
	    String taskRundId = args[2];
        // With three arguments the bin path stays null, and FewsInstance.init is left to find the
        // bin dir itself.
        String binPath = args.length == 4 ? args[3] : null;

	    ForecastingShell fs= null;

        try {
            // FewsInstance.init runs first because the later steps (region dir, local data store
            // dir, data source, root config files) are all read from FewsInstance.
            FewsInstance.init(regionPathOrName, binPath, false);
            // The relaunch passes four arguments, with the region dir and bin dir resolved by
            // init. main then returns without System.exit and leaves the new process to do the
            // work.
            if (Patch.isRestartRequired()) {
                String[] newArgs = {synchroniserFactory, FewsInstance.getRegionDir().getPath(), taskRundId, App.getBinDir().getPath()};
                Patch.restartApplication(ForecastingShell.class, newArgs);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Child processes are killed before exiting with -1, as on the normal exit path at the
            // end of main.
            try {
                NativeProcess.terminateJreChildProcessTree();
            } catch (Exception e1) {
                log.error(e.getMessage(),e1);
            }
            System.exit(-1);
        }

	    // GMT becomes the default time zone only after init and before the shell is built, so
	    // every later date conversion in this process uses GMT.
	    TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

        System.out.println("Starting forecasting shell ...");
        try {
	        fs = new ForecastingShell(synchroniserFactory, taskRundId);
	    } catch (ForecastingShellException e) {
		    log.error("Forecasting shell could not be started", e);
		    // The usage text is printed only when the failure was an argument problem, for example
		    // an unknown task run id.
		    if (e.getReturnCode() == ReturnCode.ARGUMENTS_INCORRECT)
				    printUsage();
		    System.exit(e.getReturnCode());
	    } catch (Exception e) {
            e.printStackTrace();
		    log.error("Forecasting shell could not be started", e);
		    System.exit(ReturnCode.IMPLEMENTATION_PROBLEM);
	    }

        // Incoming synch must complete before any local maintenance. Any failure, including a task
        // run that cannot be downloaded, ends the process with COMMUNICATION_PROBLEM (-3).
        try {
	        fs.doIncomingSynch();
	    }catch (Exception e) {
		    log.error("ForecastingShell.Failed: Incoming synchronisation failed",e);
		    System.exit(ReturnCode.COMMUNICATION_PROBLEM);
	    }

	    // These three steps log their own failures and never stop startup.
	    fs.purgeRecordsPendingDeletion();
        fs.updateExpiryTimes();
        fs.doRollingBarrel();

	    try {
		    // The data store is built only after incoming synch and purging, so it opens over the
		    // updated local database.
		    fs.initDatastore();
	    } catch (ForecastingShellException e) {
		    log.error("ForecastingShell.Failed: Forecasting shell could not be initialized due to datastore initialization failure." , e);
		    System.exit(e.getReturnCode());
	    } catch (Exception e) {
		    log.error("ForecastingShell.Failed: Forecasting shell could not be initialized due to unexpected failure." , e);
		    System.exit(ReturnCode.LOCALDATASTORE_PROBLEM);
	    }

        // updateRootConfig reads the data store's config, so it must follow initDatastore.
        fs.updateRootConfig();

	    try {
		    // Background synchronisation runs while the workflow executes; stopSynchronisation
		    // stops it again before the final upload.
		    fs.synchManager.start();

		    //start Synchronisation
	    }catch (Exception e) {
		    log.error("ForecastingShell.Failed: Start of the continuous synchronisation in the background failed.");
		    System.exit(ReturnCode.COMMUNICATION_PROBLEM);
	    }

        // Starts as SUCCESS (0). A run failure sets it, and a later failure in the outgoing synch
        // or session close overwrites it.
        int returnCode = 0;

        try {
	        fs.run();
	    } catch (ForecastingShellException e) {
		    log.error("Error running forecasting shell.", e);
		    returnCode = e.getReturnCode();
	    } catch (Exception e) {
            e.printStackTrace();
		    log.error("Unrecoverable error running forecasting shell.", e);
		    returnCode = ReturnCode.IMPLEMENTATION_PROBLEM;
	    }

	    // This runs even after a failed run, so local results are still uploaded. The exit code
	    // then reflects the last failure: a WORKFLOW_FAILED (-1) run followed by a SynchException
	    // ends with COMMUNICATION_PROBLEM (-3).
	    try {
		    fs.stopSynchronisation();
	        fs.closeSession();
	    }catch (DataStoreException e){
             log.error("ForecastingShell.SynchFailed: DataStore flush before outgoing synchronisation failed.",e);
             returnCode =ReturnCode.LOCALDATASTORE_PROBLEM;
        }catch (SessionException e) {
		    log.error("ForecastingShell.SynchWarning: Outgoing synchronisation problem.",e);
            // A session failure caused by SQLException points at the local database (101); any
            // other cause counts as communication (-3).
            if (e.getCause() instanceof SQLException){
                returnCode =ReturnCode.LOCALDATASTORE_PROBLEM;
            }else {
                returnCode =ReturnCode.COMMUNICATION_PROBLEM;
            }
	    }catch (SynchException e) {
		    log.error("ForecastingShell.SynchFailed: Outgoing synchronisation failed.",e);
		    returnCode =	ReturnCode.COMMUNICATION_PROBLEM;
	    }catch (Exception e) {
		    log.error("ForecastingShell.SynchFailed: Outgoing synchronisation failed fatally with runtime exception.",e);
		    returnCode =	ReturnCode.LOCALDATASTORE_PROBLEM;
	    }

        try {
            NativeProcess.terminateJreChildProcessTree();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        System.exit(returnCode);
    }

    public ForecastingShell(String synchroniserFactory, String taskRunId) throws ForecastingShellException {

	    this.taskRunId = taskRunId;
        // The id is registered as FewsInstance's root task run before init, so it is already set
        // when logging, session and synch are set up.
        FewsInstance.setRootTaskRunId(taskRunId);
        init();
    }

	private void init() throws ForecastingShellException {
    System.out.println("Starting initialization");
    // The stdin watcher starts before any initialisation, so a terminate signal is honoured even
    // while the database or session is still being opened.
    Thread waitingForInputThread = new WaitingForInputThread();
    waitingForInputThread.start();

    cacheDir = FewsInstance.getLocalDataStoreDir();

        // The order matters: the session needs the data source from initDatabase, and
        // initSynchronisation needs the session.
        System.out.println("Initializing connection");
        initDatabase();
        System.out.println("Initializing logging");
        initLogging();
        System.out.println("Initializing session");
        initSession();
        System.out.println("Initializing synchronzation");
        initSynchronisation();
        System.out.println("Initialization finished");

    // show some start info in the log
    log.info("ForecastingShell.Info: " + App.getManifest() + ", jre: "
        + SystemUtils.JAVA_VERSION + ", region:" + FewsInstance.getName());

    // warn on a possible patch error
    if (Patch.getWarningMessage() != null) {
      log.warn("ForecastingShell.Warn: " + Patch.getWarningMessage());
    }

    // warn on a lower version of the JRE
    if (SystemUtils.JAVA_VERSION.compareTo("1.6.0_18") < 0) {
      log.warn("ForecastingShell.Warn: It is recommended to use a Java 6 JRE with version 1.6.0_18 or higher instead of "
          + SystemUtils.JAVA_VERSION);
    }

    // warn on a higher version of the JRE
    if (SystemUtils.JAVA_VERSION.compareTo("1.7.0_00") >= 0) {
      log.warn("ForecastingShell.Warn: Fews is not tested for Java 7+");
    }
  }

/**
 * Logs start and completion around runTask. An exception from runTask skips the completion message
 * and reaches main.
 */
public void run() throws ForecastingShellException {
        log.info("ForecastingShell.Started: Forecasting shell started.");
        log.info("ForecastingShell.Info: Local datastore " + FewsInstance.getLocalDataStoreDir());
        runTask();
        log.info("ForecastingShell.Completed: Forecasting shell completed successfully.");
    }


    /**
     * The field is copied into a local before the null check; both main and the stdin watcher
     * thread call this. The field is null when initSession failed before creating the session.
     */
    public void closeSession() throws SessionException {
		FSSession session = this.session;
        if (session != null) {
            session.close();
        }
    }

    private void runTask() throws ForecastingShellException {
        try {
            // The descriptor comes from the runs that incoming synch loaded. A missing id is
            // reported as ARGUMENTS_INCORRECT, so main also prints the usage text.
            TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
		    if (taskRunDescriptor == null)
			    throw new ForecastingShellException(ReturnCode.ARGUMENTS_INCORRECT, "TaskTreeNode run id '" + taskRunId + "' not found. ");
		    TaskRun taskRun = new TaskRun(dataStore, taskRunDescriptor);
		    taskRun.run();

	    } catch (WorkflowException e) {
		    // Only WorkflowException becomes WORKFLOW_FAILED (-1). Any other runtime exception
		    // reaches main as IMPLEMENTATION_PROBLEM (2).
		    throw new ForecastingShellException(ReturnCode.WORKFLOW_FAILED, "Error executing workflow: " + ExceptionUtils.getMessage(e), e);
	    }
    }

	/**
	 * Creates the local data source and the int id manager on top of it and registers both with
	 * FewsInstance for the rest of the process.
	 */
	private void initDatabase() throws ForecastingShellException {
		try {
			dataSource = FewsInstance.createDataSource();
	        FewsInstance.setLocalDatabase(dataSource);
			localIntIdManager = new LocalIntIdManager(dataSource);
			FewsInstance.setLocalIntIdManager(localIntIdManager);
        } catch (Exception e) {
            // Failures are wrapped unchecked, so main's generic catch maps them to
            // IMPLEMENTATION_PROBLEM, not to a ForecastingShellException code.
            throw new RuntimeException(e);
        }
	}

	private void initLogging() throws ForecastingShellException {
        // Two properties are set before configure: a default config resource on the classpath and
        // the path of the region's Log4jConfig-ForecastingShell.xml.
        System.setProperty("default.log.config.file.url",
                "nl/ixvodex/fews/system/shellserver/DefaultLog4jConfig-ForecastingShell.xml");	    
        System.setProperty("log.config.file.path",
                FewsInstance.getRegionDir().getPath() + File.separator + "Log4jConfig-ForecastingShell.xml");
	    LoggingConfigurator.configure();
    }

    public void initDatastore() throws ForecastingShellException {
        // Config is taken from region/Config when that directory exists; otherwise the data store
        // gets null and uses the configuration in the local data store.
        File realConfigDir=new File(FewsInstance.getRegionDir(),"Config");
        File statesDir = new File(realConfigDir, "ColdStateFiles");
        // Cold states come from Config/ColdStateFiles, else from region/ColdStates. A warning is
        // logged when both exist; the Config one wins.
        if (!statesDir.exists()) {
            statesDir = new File(FewsInstance.getRegionDir(), "ColdStates");
        } else {
            File oldColdStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
            if (oldColdStateDir.exists()) {
                log.warn("Config.Error:  Both a ColdStates and a Config/ColdstateFiles directory found");
            }
        }

        // When neither directory exists the states dir is null and the cold states come from the
        // local data store.
        if (!statesDir.exists()) {
            statesDir = null;
            log.info("Config.Info: Using coldStates from localDataStore");
        } else {
            log.info("Config.Info: Using coldStates from " + statesDir);
        }
        try {
            if (realConfigDir.exists()) {
                log.info("Config.Info: Using configuration from " + realConfigDir);
                dataStore = new DataStore(realConfigDir,statesDir, dataSource, cacheDir, localIntIdManager);

            } else {
                log.info("Config.Info: Using configuration from localDataStore");
                dataStore = new DataStore(null, statesDir, dataSource, cacheDir, localIntIdManager);
            }
            FewsInstance.setDataStore(dataStore);
            // Registers this task run id as an FS system activity in the runs, so the local store
            // records this process's activity.
            dataStore.getRuns().getSystemActivityDescriptors().add(taskRunId, SystemActivityType.FS);

        } catch (DataStoreException e) {
            // Data store failures map to LOCALDATASTORE_PROBLEM (101); main exits with that code.
            throw new ForecastingShellException(ReturnCode.LOCALDATASTORE_PROBLEM, e.getMessage(), e);
        }

		// initialize icons
		FewsIcons.init(dataStore.getConfig().getDefaultRegionConfig().getThresholdWarningLevels());
    }


    /**
	 * When the root config files in the region directory are not up to date, the RootConfigUpdater updates them.
	 * The updated root config is used for the next run; a failing update is logged as an error.
	 */
    public void updateRootConfig() {

        // Compares the default root config files from the data store's config with the files in
        // the region dir.
        RootConfigUpdater updater = new RootConfigUpdater(dataStore.getConfig().getRootConfigFiles().getDefaults(), FewsInstance.getRegionDir());

			// Nothing is written when every file is up to date. An update failure is only logged,
			// without its exception, and startup continues.
			if (updater.isEveryFileUpToDate()){

		return;
		}else{
		try {
            updater.updateFiles();
			log.info("ForecastingShell.Info: Root config updated, new root config will be used for next run on  "+session.getMcId());
		} catch (Exception e) {
			log.error("ForecastingShell.Error:Updating root config files failed");
        }
		}

    }

	private void initSession() throws ForecastingShellException {
		String hostName;
		try {
			// SessionManager.init needs the host name; failing to resolve it is treated as a
			// communication problem.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			throw new ForecastingShellException(ReturnCode.COMMUNICATION_PROBLEM, e.getMessage(), e);
		}

		try {
			File synchConfigFile = FewsInstance.getRootConfigFile("synchConfig.xml");
			SessionManager.init(synchConfigFile, dataSource, hostName);
		}catch (Exception e){
            throw new ForecastingShellException(ReturnCode.CONFIGURATION_ERROR, e.getMessage(), e);
        }

        try {

            // The first key of the master controllers map is taken as the mc id, so with several
            // controllers the choice follows the map's iteration order. An empty map throws
            // NoSuchElementException, which the catch below turns into COMMUNICATION_PROBLEM.
            Map mcs = SessionManager.getMasterControllers();
            assert mcs != null;
            Iterator iter = mcs.keySet().iterator();
            String mcId = (String) iter.next();
            assert mcId != null;

			session = SessionManager.getInstance().createFSSession(mcId, taskRunId);

		}catch (Exception e){
			// Only a SynchConfigException cause is a configuration error; every other failure
			// while creating the session is reported as a communication problem.
			boolean configError = e.getCause() instanceof SynchConfigException;
			int returnCode = configError ? ReturnCode.CONFIGURATION_ERROR : ReturnCode.COMMUNICATION_PROBLEM;
			throw new ForecastingShellException(returnCode, e.getMessage(), e);
		}
	}

	private void initSynchronisation() throws ForecastingShellException {
		// Without a session synchManager stays null, and init still completes.
		if ( session == null ) {
			log.info("ForecastingShell.Info: Synchronization will not be available because session is " +
					"not initialized");
			return;
		}

		File channelConfigFile;
		File profileConfigFile;
		try {
			channelConfigFile = FewsInstance.getRootConfigFile("synchChannels.xml");
			profileConfigFile = FewsInstance.getRootConfigFile("synchProfiles.xml");
		} catch (Exception e) {
			throw new ForecastingShellException(ReturnCode.CONFIGURATION_ERROR, e.getMessage(), e);
		}

		try {
			// The factory must be initialised with the channel and profile files before
			// getInstance can create the FS synch manager for this session.
			SynchManagerFactory.init(channelConfigFile,profileConfigFile, dataSource);
			synchManager = SynchManagerFactory.getInstance("FS",session);

		} catch (SynchConfigException se){
			throw new ForecastingShellException(ReturnCode.CONFIGURATION_ERROR, se.getMessage(), se);
		} catch (Exception e) {
			throw new ForecastingShellException(ReturnCode.COMMUNICATION_PROBLEM, e.getMessage(), e);
		}
	}

	/**
	 * Waits at most 10 × 20 s = 200 s while the synch manager is reconnecting. An interrupt is
	 * logged and the loop simply continues counting.
	 */
	private void stopSynchronisation() throws SynchException, DataStoreException {
		// wait while reconnecting, for a maximum of 10 times 20 seconds
		for(int waits=0; synchManager.isReconnecting() && waits<10; waits++) {
			try {
				Thread.sleep(20000);
			}catch(InterruptedException ie) {
				log.warn("And interrupt was received while waiting for reconnect before outgoing synchronisation");
			}
		}

		// Still reconnecting after the waits: the background synch is stopped and a SynchException
		// is thrown, which main maps to COMMUNICATION_PROBLEM. The outgoing upload and the factory
		// close are then skipped.
		if (synchManager.isReconnecting()) {
			synchManager.stop();
			throw new SynchException("Connection problem. FSS was trying to reconnect when reaching outgoing synchronisation at end of run. Giving up.");
			}
		// Background synch is stopped before the final upload below.
		synchManager.stop();
        try {
            // Only a SessionException from the upload is absorbed here; SynchException and
            // DataStoreException propagate to main.
            doOutgoingSynch();
        }catch (SessionException e) {
            log.error("ForecastingShell.SynchWarning: Outgoing synchronisation problem while removing old taskRunId from table CurrentSessions", e);
        }
        SynchManagerFactory.close();
	}

	/**
	 * A null last download date means a full download. If the task run is still absent afterwards,
	 * a full download fails at once, while an incremental one is retried once from an earlier
	 * date.
	 */
	private void doIncomingSynch() throws SynchException {

		Date lastDownloadAllDate=  synchManager.getLastSynchTimeDownloadAll();

		if (lastDownloadAllDate == null ){
			log.info("ForecastingShell.SynchStarted: ForecastingShell.Info: Full non incremental synchronisation started");
		} else {
			log.info("ForecastingShell.SynchStarted: ForecastingShell.Info: Incremental synchronisation from " + lastDownloadAllDate+ " started");
		}

		synchManager.performDownloadAll();

		// Success is judged only by the task run row being present in the local TaskRuns table,
		// not by the download call itself.
		boolean successful = isTaskRunDescriptorAvailable();

		if (successful){
			log.info("ForecastingShell.SynchCompleted: Incoming synchronisation completed succesfully");
} else {
			if (lastDownloadAllDate == null ){
				throw new SynchException("Full non incremental synchronisation failed, taskrun "+taskRunId+ " not downloaded");
			}
			//redownload from one hour before the earlier of lastDownloadAllDate and now.
			Date redownloadFromDate=new Date((Math.min(lastDownloadAllDate.getTime(),System.currentTimeMillis())-3600000));

			// Example: last download 10:00 and now 12:00 gives a redownload from 09:00. A last
			// date in the future, say 14:00 with now 12:00, gives 11:00.
			log.error("ForecastingShell.SynchInfo: Incremental synchronisation from " + lastDownloadAllDate+ " failed, retry synchronisation from "+redownloadFromDate);

			synchManager.performRedownloadAll(redownloadFromDate);

			if (isTaskRunDescriptorAvailable()) {
				log.info("ForecastingShell.SynchCompleted: Second attempt incoming synchronisation completed succesfully, taskrun " + taskRunId + " not downloaded");
			} else {
				throw new SynchException("Second attempt incoming synchronisation failed");
			}
		}
	}

	/**
	 * Returns true when at least one TaskRuns row has this task run id. Result set, statement and
	 * connection are closed in reverse order by nested finally blocks.
	 */
	private boolean isTaskRunDescriptorAvailable()  {
		   String sql = ("SELECT * FROM TaskRuns WHERE taskRunId=?");
		try {
			ExtendedConnection connection = dataSource.getConnection();
			try {
				ExtendedPreparedStatement statement = connection.prepareStatement(sql);
				try {
					statement.setString(1, taskRunId);
					ExtendedResultSet resultSet = statement.executeQuery();
					try {
						boolean next = resultSet.next();
						return next;
					} finally {
						resultSet.close();
					}
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (SQLException e) {
			// A query failure is logged and treated as "not available", which sends
			// doIncomingSynch into its retry or failure path.
			log.error("ForecastingShell.Error: Execute query " + sql + " failed:" + e.getMessage(), e);
			return false;
		}

	}

	private void purgeRecordsPendingDeletion(){
		try {
			log.info("ForecastingShell.Info: Start purging records marked for deletion");
			// TaskRunDescriptor.NONE is passed because this maintenance belongs to no task run.
			// Failures are logged with a localized message and startup goes on.
			RecordRemover recordRemover = new RecordRemover(dataSource, TaskRunDescriptor.NONE);
			recordRemover.purgeRecordsMarkedForDeletion();
			log.info("ForecastingShell.Info: Finished purging records marked for deletion");
		} catch (RecordRemoverException e) {
			log.error("ForecastingShell.Error: " + Application.getLanguage().getString("FewsExplorer.PurgeRecordsError"), e);
		}
	}

    private void updateExpiryTimes() {
    	try {
	        RecordRemover recordRemover = new RecordRemover( dataSource, TaskRunDescriptor.NONE );
	        log.info("ForecastingShell.Info: Start updating records marked for update of expiry time");
	        recordRemover.updateExpiryTimes();
	        log.info("ForecastingShell.Info: Finished purging updating records marked for update of expiry time");
	    } catch (RecordRemoverException e) {
		    log.error("ForecastingShell.Error: " + Application.getLanguage().getString("FewsExplorer.UpdateExpiryError"), e);
	    }
    }

    /**
     * Any exception from the rolling barrel is logged and ignored, so it never blocks the run.
     */
    private void doRollingBarrel() {
	    try {
		    RollingBarrel rollingBarrel = new RollingBarrel(dataSource, TaskRunDescriptor.NONE);
		    log.info("ForecastingShell.Info: Start rolling barrel");
		    rollingBarrel.run();
		    log.info("ForecastingShell.Info: Finished rolling barrel");
	    } catch (Exception e) {
		    log.error("ForecastingShell.Error: Rollingbarrel" + ExceptionUtils.getMessage(e), e);
	    }
    }

	/**
	 * Uploads in this order: records pending an expiry update (errors only logged), then a flush
	 * of the data store, then this run's data, then the data of every other task run listed in
	 * CurrentSessions.
	 */
	private void doOutgoingSynch() throws SessionException, SynchException, DataStoreException {
		//De Forecasting shell die zijn eigen TR stuurt asap.
		//de andere Forecasting shells de laatste keer.
		// Bij deze doe ik niet useLastSynchTime, maar upload al het ou ongeacht tijd.
			try {
				synchManager.performRecordsPendingUpdateExpiryUpload();
			}catch (Exception e) {
				log.error("ForecastingShell.Error: Error while uploading data for RecordsPendingUpdateExpiry: ", e);
			}
		// The flush must precede the upload so the run's latest data is in the local database. A
		// flush failure surfaces in main as LOCALDATASTORE_PROBLEM.
		dataStore.flush();
		//immediately send the data from this TR.
		doOutgoingSynch(taskRunId, true);

		//get all taskRunIds in the table currentSessions of LocaldataStore and synch them all
		String[] taskRunIds = session.getCurrentSessions();

		// No entries in CurrentSessions (null or empty) means only this run's own data is
		// uploaded.
		if (taskRunIds == null || taskRunIds.length <= 0) {
			return;
		}
		// Example: sessions {A, b, THIS} upload A and then b, each removed from CurrentSessions
		// right after its upload. THIS matches taskRunId ignoring case and is skipped.
		for (int i = 0; i < taskRunIds.length; i++) {
			// upload all but this run's taskRunId...
			if (!taskRunIds[i].equalsIgnoreCase(taskRunId)){
				//upload all, without lastSynchTime. We use solely the currentSessions table to determine what to upload
				doOutgoingSynch(taskRunIds[i], false);
				// delete from the currentSessions table.
				session.deleteCurrentSession(taskRunIds[i]);
			}
		}
	}

	/**
	 * useLastSynchTime is true only for this process's own task run. Any SynchException is
	 * rethrown unchanged after the start message.
	 */
	private void doOutgoingSynch(String taskRunId, boolean useLastSynchTime) throws SynchException {
		log.info("ForecastingShell.SynchStarted: Outgoing synchronisation started.");

    	try {
	        synchManager.performUploadAll(taskRunId, useLastSynchTime);
        } catch(SynchException e) { 
 	        throw e;
		}

		log.info("ForecastingShell.SynchFinished: Outgoing synchronisation finished.");
    }

	/**
	 * The usage text lists only the three required arguments, not the optional bin path.
	 */
	private static void printUsage() {
		log.info("Usage: ForecastingShell <synchronizerFactoryClass> <directory> <taskrunid>");
        log.info("    <directory>: Local directory for the datastore.");
        log.info("    <taskrunid>: Id of the taskRun to execute. ");
    }

    /**
     * Daemon thread, so it never keeps the JVM alive. It polls System.in once a second; as soon as
     * any input byte is available it terminates the shell.
     */
    private class WaitingForInputThread extends Thread {
        WaitingForInputThread() {
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                // Only available bytes count. An interrupt ends the watcher silently, and an
                // IOException is logged and ends it without touching the shell.
                while (System.in.available() == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } catch (IOException e) {
                log.error("Always unexpected error during monitoring signals from the mcproxy\n" + ExceptionUtils.getMessage(e),e);
                return;
            }
            try {
                log.info("Receiving a signal from the mcproxy to terminate the forecasting shell");
                // Thread.stop raises ThreadDeath in the main thread wherever it is. The session is
                // then closed from this thread, and the finally block always kills child processes
                // and exits with TASK_KILLED (-5), even when closing failed.
                mainThread.stop();
                closeSession();
            } catch (Exception e) {
                log.error("Unable to close the forecasting shell gracefully\n" + e, e);
            } finally {
                try {
                    NativeProcess.terminateJreChildProcessTree();
                } catch (Exception e) {
                    log.error(e.getMessage(),e);
                }
                System.exit(ReturnCode.TASK_KILLED);
            }
        }
    }
 	/**
 	 * Exit statuses passed to System.exit. SUCCESS is 0, LOCALDATASTORE_PROBLEM and
 	 * IMPLEMENTATION_PROBLEM are positive, and the rest are negative.
 	 */
 	public interface ReturnCode {
	    int SUCCESS = 0;
	    int WORKFLOW_FAILED = -1;
	    int TASK_KILLED = -5;
	    int LOCALDATASTORE_PROBLEM = 101;
	    int CONFIGURATION_ERROR = -2;
	    int COMMUNICATION_PROBLEM = -3;
	    int ARGUMENTS_INCORRECT = -4;
	    int IMPLEMENTATION_PROBLEM = 2;
    }
}
