package nl.ixvodex.fews.ngms.adapter.mec.main;

import java.io.File;

import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.ngms.adapter.mec.common.MECComponent;
import nl.ixvodex.fews.ngms.adapter.mec.modulehandling.ModuleRunner;
import nl.ixvodex.fews.system.plugin.generaladapter.ModuleAdapterRunnable;
import nl.ixvodex.util.ExceptionUtils;

/**
 * Generic Executor for Modules  
 * 
 * Runs the module according to the passed in config file and performs
 * diagnostics while it runs and once it has finished.
 * 
 * As well as this it will log to JMS (if jms section in config file)
 * 
 * Return Codes:
 * 0 - everything fine.
 * 1 - start up error
 * other - as set by the module runner
 */
public final class MECRunner implements ModuleAdapterRunnable {

	/**
	 * Stays "N/A" until the arguments are read, so early messages still carry a task id.
	 */
	private String myTaskId="N/A";
	private Logger myJmsLogger;
	/**
	 * Set only by setReturnCode, from the module runner thread; it ends the diagnostics loop, so it
	 * is volatile for that loop to see it.
	 */
	private volatile boolean amComplete;
	private int	myReturnCode;
	private static final String MECRUNNER_CLIENT_ID = "MECRunner";
	private ProcessContext myProcessContext;
	private MECComponent myMECComponent;
	private boolean amPerformingDiagnostics;
	private ModuleRunner myModuleRunner;
	private org.apache.log4j.Logger log;

	/**
	 * The main entry point into a ModuleAdapterRunnable.
	 * 
	 * @see MECRunner#run for return codes
	 * @param args Arguments - should be the config file, task run id and root directory
	 * @throws Exception if return code from run is not 0
	 */
	public static void main(String[] args) throws Exception {
		MECRunner adapter = new MECRunner();
		int returnCode = adapter.run(args);
		if (returnCode!=0) {
			throw new Exception("MECRunner failed");
		}
	}
	
	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.generaladapter.ModuleAdapterRunnable#run(java.lang.String[])
	 */
	public int run(String[] theArgs) {
		
		// If the lookup throws, log stays null and every logMsg call drops its message in the
		// catch.
		try {
			log = org.apache.log4j.Logger.getLogger(MECRunner.class);		
		} catch (IllegalStateException e) {
			// Cannot Rely on JMS being set up at this stage
			System.out.println("Cannot setup logging, LogManager not initialised");
		}
		
		logDebugMsg("MEC Started, setting up JMS logger and checking arguments..", "initialising");
		myProcessContext=null;
		myMECComponent=null;
		
		// Exactly three arguments are required: config path, task run id, root directory.
		if (theArgs.length!=3) {
			logProblem("Invalid use. Please supply three arguments - the config file, task run id, root directory","ConfigFailure");
			shutDown();
			return 1;
		}
		
		File theConfigFile=null;
		ConfigFileUtils theConfUtils = new ConfigFileUtils();
		// Search failures are only logged at debug level and leave theConfigFile null, which is
		// reported below as a missing config.
		if (theConfUtils.requiresSearch(theArgs[0])) {
			logDebugMsg("Searching for latest version of config file","initialising");
			try {
				theConfigFile = theConfUtils.getLatestVersion(theArgs[0]);
				if (theConfigFile==null) {
					String theName = theArgs[0].lastIndexOf("/")!=-1 ? theArgs[0].substring(theArgs[0].lastIndexOf("/")) : theArgs[0];
					logProblem("No versions of the configuration file can be located with name: " + theName,"ConfigFailure");
				}				
			} catch (Exception e) {
				logDebugMsg(ExceptionUtils.getMessage(e),"ConfigFailure");
			}			
		} else {
			theConfigFile = new File(theArgs[0]);
		}
		
		
		if (theConfigFile!=null && theConfigFile.exists()) {
			
			
			logDebugMsg("Correct arguments supplied, config file located. Using: " + theConfigFile.getAbsolutePath(),"ConfigOk");
			myTaskId = theArgs[1];
			String theRootDir = theArgs[2];
			
			// JMS setup failure is not fatal. myJmsLogger stays null and JMS messages are dropped
			// in logMsg.
			try {
				myProcessContext = MECComponent.createProcessContext(MECRUNNER_CLIENT_ID, theConfigFile);
				myMECComponent = new MECComponent(myProcessContext,myTaskId);
				myJmsLogger = myMECComponent.getLogger();
			} catch (Exception e) {
				logDebugMsg("Failed to initialise JMS logger. No JMS logging shall occur. " + e, "JMSfailure");
			}

			try {
				myModuleRunner = new ModuleRunner(theConfigFile, theRootDir, this);
				// Reset before the runner starts: it may set the return code before performDiagnostics runs.
				amComplete=false;
				myModuleRunner.start();
			} catch (Exception e) {
				logProblem("Unable to start Module Runner", "ModuleFailure");
				shutDown();
				return 1;
			}
			
			// Blocks until setReturnCode is called, then returns the code it set.
			performDiagnostics();
			shutDown();
			return myReturnCode;
		} else {
			String confLocation = theConfigFile!=null ? theConfigFile.getAbsolutePath() : "";
			logProblem("Invalid use. Config file cannot be found: " + confLocation ,"ConfigFailure");
			shutDown();
			return 1;
		}
	
	}

	/**
	 * Runs one diagnostics round at a time, only while the runner is initialised and running, each
	 * after waiting out the diagnostics interval.
	 */
	private void performDiagnostics()  {
		amPerformingDiagnostics=false;
		while (!amComplete) {
			if (myModuleRunner.hasInitialised() && myModuleRunner.isRunning() && !amPerformingDiagnostics) {
				amPerformingDiagnostics=true;
				diagnosticsTimer(System.currentTimeMillis());
				try {
					myModuleRunner.performDiagnostics();
				} catch (Exception e) {
					logDebugMsg("Exception caught while performing diagnostics: \n"+e,"DiagnosticsFailure");
					amPerformingDiagnostics=false;
				}
				amPerformingDiagnostics=false;
			}
		}
		try {
			// Pause before the final diagnostics round.
			Thread.sleep(6000);	// 6 secs		
		} catch (InterruptedException interrupt) {
			// don't care
		}
		// The final round runs only if the module was neither killed nor errored.
		if (myModuleRunner.wasKilled() || myModuleRunner.wasErrored()) {
			if (myModuleRunner.wasKilled()) {
				logDebugMsg("No final diagnostics shall be ran as the module was killed.","FinalDiagnostics");
			} else {
				logDebugMsg("No final diagnostics shall be ran as errors were encountered starting the module.","FinalDiagnostics");
			}
		} else {
			try {
				myModuleRunner.performDiagnostics(true);
			} catch (Exception e) {
				logDebugMsg("Exception caught while performing diagnostics: \n"+e,"DiagnosticsFailure");
			}
		}
	}

	/**
	 * Sleeps in 30 s steps until the interval has passed or the run completes. With an interval of
	 * 90000 ms, the elapsed times are 30000, 60000 and then 90000, so there are three sleeps. Each
	 * step adds a stack frame.
	 */
	private void diagnosticsTimer(long theStartTime) {
		try {
			Thread.sleep(30000);	// 30 secs
		} catch (InterruptedException interrupt) {
			// don't care
		}
		if (System.currentTimeMillis()-theStartTime<myModuleRunner.getDiagnosticsInterval() && !amComplete) {
			diagnosticsTimer(theStartTime);
		} 
		return;
	}

	/**
	 * Safely shut down Adapter
	 */
	public void shutDown() {
		try {
			// The context is closed before the component. The first exception skips the remaining
			// close.
			if (myProcessContext!=null) myProcessContext.close();
			if (myMECComponent!=null) myMECComponent.close();
		} catch (Exception e) {
			// Don't care right now.
		}
	}

	public String getTaskId() {
		return myTaskId;
	}

	public void logProblem(String theMessage,String theCode) {
		logMsg(theMessage,2,theCode);
	}

	public void logInfoMsg(String theMessage,String theCode) {
		logMsg(theMessage,3,theCode);
	}
	
	// Levels: 0 fatal, 1 error, 2 warning, 3 info, 4 debug
	public void logMsg(String theMessage, int theLevel, String theCode) {
		try {
		if (log.isDebugEnabled())
			log.debug("[MEC:"+myTaskId+"] " + theMessage);

			switch (theLevel) {
			case 0 : myJmsLogger.logFatalError(0, "MEC:"+theCode, theMessage);; break;
			case 1 : myJmsLogger.logError(0, "MEC:"+theCode, theMessage);; break;
			case 2 : myJmsLogger.logWarning(0, "MEC:"+theCode, theMessage);; break;
			case 3 : myJmsLogger.logInfo(0, "MEC:"+theCode, theMessage);; break;
			case 4 : myJmsLogger.logDebug(0, "MEC:"+theCode, theMessage);; break;
			default : myJmsLogger.logDebug(0, "MEC:"+theCode, theMessage);; break;
			}
		} catch (Exception e) {
			// don't care about exception here, probably can't get connection to queue.
		}
	}
	
	public void logDebugMsg(String theMessage,String theCode) {
		logMsg(theMessage,4,theCode);
	}

	/**
	 * Sets the value run() returns and ends the wait in performDiagnostics.
	 */
	public void setReturnCode(int theReturnCode) {
		myReturnCode=theReturnCode;
		amComplete=true;
	}

	
}
