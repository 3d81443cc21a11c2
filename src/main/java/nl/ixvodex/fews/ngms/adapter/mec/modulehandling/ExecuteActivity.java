package nl.ixvodex.fews.ngms.adapter.mec.modulehandling;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;

/**
 * Collects the arguments with directory variables substituted, the environment as name=value
 * strings, and the timeout. The return code starts at 1, so the result is failure unless a
 * subclass sets it.
 */
public abstract class ExecuteActivity {
	/**
	 * Abstract class to define activities to run by module monitor
	 *
	 */	
	
	private ModuleRunner myModuleRunner;
	
	private List myArguments;	
	private List myEnvironmentVariables;
	
	private long myTimeOut;
	
	private int myReturnCode;	

	/**
	 * Default constructor method
	 * @param theActivityConfig configuration entry defining the task to carry out
	 * @param theModuleRunner the owner class
	 */
	public ExecuteActivity(ExecuteActivityComplexType theActivityConfig, ModuleRunner theModuleRunner) {
		myModuleRunner = theModuleRunner;
		
		//	  	  Get the arguments...		  	 		
		myArguments = new ArrayList();
		if (theActivityConfig.getArguments() != null) {
			if (theActivityConfig.getArguments().getArgumentCount() > 0) {
				Enumeration myEnum = theActivityConfig.getArguments().enumerateArgument();
				while (myEnum.hasMoreElements()) {
					// getDirectoryVariables reads through myModuleRunner, which must therefore be
					// assigned before this loop, as it is above.
					String argument = Utils.replaceAll((String)myEnum.nextElement(),getDirectoryVariables());
					this.getArguments().add(argument);		  	 				  	 			
				}
			}
		}
		
		//	  	  Get the environment variables...		  	 		
		myEnvironmentVariables = new ArrayList();
		if (theActivityConfig.getEnvironmentVariables() != null) {
			if (theActivityConfig.getEnvironmentVariables().getEnvironmentVariableCount() > 0) {
				Enumeration myEnum = theActivityConfig.getEnvironmentVariables().enumerateEnvironmentVariable();
				while (myEnum.hasMoreElements()) {
					EnvironmentVariableComplexType evct = (EnvironmentVariableComplexType)myEnum.nextElement();
					String name = evct.getName();
					String value = evct.getValue();
					// Stored as a single "name=value" string: a name TEMP with value C:\tmp
					// becomes "TEMP=C:\tmp", and a null value becomes "TEMP=null".
					this.getEnvironmentVariables().add(name+"="+value);
				}
			}
		}

		//	  	  Store the timeout (milliseconds; the configuration holds it as text, no timeout means 0)
		myTimeOut = theActivityConfig.getTimeOut() == null ? 0 : Long.parseLong(theActivityConfig.getTimeOut().trim());

		//	  	  Initialise return code to failure
		myReturnCode = 1;
	}
	
	/**
	 * run the required activity, implemented by subclasses
	 * @return return code from the required activity
	 */
	public abstract int run();
	
	/**
	 * End the currently running task, implemented by subclasses
	 * @return return code from the required activity
	 */
	public abstract int endTask();

	/**
	 * @return currently declared arguments
	 */
	public List getArguments() {
		// Returns the live list, so callers that change it also change what run passes on.
		return myArguments;
	}

	public List getEnvironmentVariables() {
		return myEnvironmentVariables;
	}

	public int getReturnCode() {
		return myReturnCode;
	}

	public void setReturnCode(int theReturnCode) {
		this.myReturnCode = theReturnCode;
	}

	public long getTimeOut() {
		return myTimeOut;
	}

	/**
	 * @return currently defined work directory
	 */
	public File getWorkDir() {
		return myModuleRunner.getWorkDir();
	}

	/**
	 * @return currently defined directory variables
	 */
	public Map getDirectoryVariables() {
		return myModuleRunner.getDirectoryVariables();
	}

	/**
	 * report a problem encountered by the task to the module monitor
	 * @param theProblem string describing the problem
	 * @param theCode logging code for the problem
	 */
	public void logProblem(String theProblem, String theCode) {
		myModuleRunner.logProblem(theProblem, theCode);
	}
	
	/**
	 * report debugging message to the module monitor
	 * @param theMsg string describing the problem
	 * @param theCode logging code for the problem
	 */
	public void logDebug(String theMsg, String theCode) {
		myModuleRunner.logDebugMsg(theMsg,theCode);
	}

	/**
	 * report info message to the module monitor
	 * @param theMsg string describing the problem
	 * @param theCode logging code for the problem
	 */
	public void logInfoMsg(String theMsg, String theCode) {
		myModuleRunner.logInfoMsg(theMsg,theCode);
	}	

	/**
	 * trigger killed state of module monitor
	 * @param theCommand command that is causing the module monitor to be terminated
	 */
	public void setKilled(String theCommand) {
		myModuleRunner.setKilled(theCommand);
	}

	/**
	 * trigger error state of module monitor
	 * @param theCommand command that is causing the module monitor to be terminated
	 */
	public void setError(String theCommand) {
		myModuleRunner.setError(theCommand);
	}
}
