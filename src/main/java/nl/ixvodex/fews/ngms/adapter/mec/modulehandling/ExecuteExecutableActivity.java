package nl.ixvodex.fews.ngms.adapter.mec.modulehandling;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.process.ShowWindow;

public class ExecuteExecutableActivity extends ExecuteActivity {
	/**
	 * Class to define and run an external activity to carry out by the module monitor 
	 *
	 */
	private Process myProcess;	
	private boolean amFinished;
	private File myExecutable;
	private String myExeName;
	private volatile Thread myRunner;
	
	/**
	 * Default constructor method
	 * @param theActivityConfig configuration object defining the activity to carry out
	 * @param theModuleRunner the owning module monitor
	 * @throws Exception
	 */	
	public ExecuteExecutableActivity(ExecuteActivityComplexType theActivityConfig, ModuleRunner theModuleRunner) throws Exception {
		super(theActivityConfig, theModuleRunner);
		String executableName = theActivityConfig.getCommand().getExecutable();
		
		if (executableName == null || (executableName.equalsIgnoreCase(""))) {
			//	  	  	  	  	  	  No executable specified
			logProblem("Executable is not specified.", "InvalidExecutable");
			throw new Exception("Executable is not specified.");
		}
		
		//	  	  First do any conversions...
		executableName = Utils.replaceAll(executableName, this.getDirectoryVariables());
		myExecutable = new File(executableName); 
		// Keeps the configured name before substitution; this is the name passed to setError and
		// setKilled.
		myExeName = theActivityConfig.getCommand().getExecutable();
		//	  	  Check the executable exists
		
		if (!myExecutable.exists()) {
			//	  	  	  	  	  	  Specified executable does not exist
			logProblem("Specified executable does not exist:"+myExecutable, "InvalidExecutable");
			setError(myExeName);
			throw new Exception("Specified executable does not exist"+myExecutable);
		}			
	}
	
	/**
	 * run the required executable, this method will attempt to run it using the NativeProcess utility
	 * @return (int) return code from the required executable
	 */
	@Override
	public int run() {
		myRunner = Thread.currentThread();
		StringBuffer sb = new StringBuffer();
		
		if (getArguments().size() > 0) {
			sb.append("Arguments used are:\n");
			Iterator iter = getArguments().iterator();
			while (iter.hasNext()) {
				sb.append((String) iter.next()+"\n");
			}
		}

		if (getEnvironmentVariables().size() > 0) {
			sb.append("Environment variables used are:\n");
			Iterator iter = getEnvironmentVariables().iterator();
			while (iter.hasNext()) {
				sb.append((String) iter.next()+"\n");
			}
		}

		//	  	  Check to see if we want to report any information 
		if ((getArguments().size() > 0) || (getEnvironmentVariables().size() > 0)) {
			logInfoMsg(sb.toString(),"ExecutableDetails");
		}

		List theCmdArgs = new ArrayList();		
		theCmdArgs.add(myExecutable);
		
		// Only the arguments go into theArgs, because the executable is passed to
		// NativeProcess.exec separately.
		String [] theArgs = (String [])(getArguments()).toArray(new String[0]);
		String [] anotherOne = new String[theArgs.length+1];
		anotherOne[0] = myExecutable.getPath();
		for (int i=0;i<theArgs.length;i++) {
			anotherOne[i+1] = theArgs[i];
		}
		
		String [] theEnvVariables = (String[]) getEnvironmentVariables().toArray(new String[getEnvironmentVariables().size()]);
		
		try {
			myProcess = NativeProcess.exec(myExecutable,theArgs,theEnvVariables,getWorkDir(),ShowWindow.HIDE);
		} catch (Exception e) {
			logProblem("Unable to launch executable module, IOException thrown.","InvalidExecutable");
			logDebug("Exception: "+e,"InvalidExecutable");
			setError(myExeName);
			return 1;
		}

		long startTime = System.currentTimeMillis();

		//	  	  Need to wait for termination...
		if (this.getTimeOut() > 0) {
			amFinished = false;
			while (!amFinished) {
				try {
					myProcess.waitFor(Math.max(1, this.getTimeOut() - (System.currentTimeMillis() - startTime) + 1), TimeUnit.MILLISECONDS);
				} catch (Exception e) {
				}
				if (!hasExited()) {
					//	  	  	  	  	  	  	  Allow shutdown after the specified period
					if ((System.currentTimeMillis() - startTime) > this.getTimeOut()) {
						// Timed out
						myProcess.destroy();
						amFinished = true;
						logDebug("Timeout for executable "+myExecutable+" reached. Process was killed.","Timeout");
						setKilled(myExeName);
						return 1;
					}
				} else {
					amFinished = true;
				}
			}
		}

		// Valid only once the process has exited.
		try {
			return myProcess.waitFor();
		} catch (InterruptedException e) {
			return 1;
		}

	}	

	/**
	 * @return (File) the executable object being run
	 */
	public File getExecutable() {
		return myExecutable;
	}	
	
	/**
	 * @return true if the executable process has exited.
	 */
	public boolean hasExited() {
		// exitValue throws IllegalThreadStateException while the process runs, which makes it a
		// non-blocking probe.
		try {
			myProcess.exitValue();
			//	  	  If this works, then it has exited
			return true;
		} catch (IllegalThreadStateException e) {
			//	  	  The process has not exited yet
			return false;
		}		
	}
	
	/**
	 * terminate the running process
	 * @return 1 returned for failure if destroyed, return code if process completes
	 */
	@Override
	public int endTask() {
		try {
			//	  	  	  Destroy the currently running process
			myProcess.destroy();
		} catch (Exception e) {
			logDebug("Exception caught while attempting to destroy process: "+e,"TerminationFailure");
		}
		amFinished = true;
		//	  	  Interrupt the runner thread
		Thread runner = myRunner;
		if (runner != null) {
			runner.interrupt();
		}
		try {
			// Right after destroy the process may not have exited yet, and in that case 1 is
			// returned.
			return myProcess.exitValue();
		} catch (IllegalThreadStateException e) {
			//	  	  The process has not exited yet
			return 1;
		}		
	}



}
