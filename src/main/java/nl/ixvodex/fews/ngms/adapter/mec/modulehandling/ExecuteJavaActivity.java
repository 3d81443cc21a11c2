package nl.ixvodex.fews.ngms.adapter.mec.modulehandling;

import java.util.Iterator;

import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.system.plugin.generaladapter.ModuleAdapterRunnable;

public class ExecuteJavaActivity extends ExecuteActivity {
	/**
	 * Activity class to define and run a Java method within the module monitor process
	 *
	 */
	
	private Class myJavaClass;
	private String myJavaClassName;
	private Thread myThread;

	/**
	 * Default constructor method
	 * @param theActivityConfig configuration object defining activity to carry out
	 * @param theModuleRunner the owner module monitor class
	 * @throws Exception
	 */
	public ExecuteJavaActivity(ExecuteActivityComplexType theActivityConfig, ModuleRunner theModuleRunner) throws Exception {
		super(theActivityConfig, theModuleRunner);

		//	  	  Check that the class name exists and is valid
		if (theActivityConfig.getCommand().getCommandComplexTypeSequence() == null || (theActivityConfig.getCommand().getCommandComplexTypeSequence().getClassName().equalsIgnoreCase(""))) {
			//	  	  	  	  	  	  No classname specified
			logProblem("No Java class specified.", "InvalidClass");
			throw new Exception("No Java class specified.");
		}

		//	  	  First check the class exists
		try {
			// The name is stored before Class.forName so that setError can report it if loading
			// fails.
			myJavaClassName = theActivityConfig.getCommand().getCommandComplexTypeSequence().getClassName();
			myJavaClass = Class.forName(theActivityConfig.getCommand().getCommandComplexTypeSequence().getClassName());
		} catch (ClassNotFoundException e) {
			//	  	  	  	  	  	  Specified class does not exist
			logProblem("Class "+theActivityConfig.getCommand().getCommandComplexTypeSequence().getClassName()+" does not exist.", "InvalidClass");
			setError(myJavaClassName);
			throw new Exception("Class "+theActivityConfig.getCommand().getCommandComplexTypeSequence().getClassName()+" does not exist.");

		}
	}

	/**
	 * run the required java class
	 * @return (int) the exit code of the java class
	 */
	@Override
	public int run() {
		myThread = new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							// The class needs a public no-argument constructor and must implement
							// ModuleAdapterRunnable. A ClassCastException is not caught here, so
							// it ends the thread and the return code stays at 1.
							ModuleAdapterRunnable runnable = (ModuleAdapterRunnable) myJavaClass.newInstance();
							// This is the only place the return code is set, so any failure inside
							// the thread leaves the initial 1.
							setReturnCode(runnable.run((String []) getArguments().toArray(new String[getArguments().size()])));
						} catch (InstantiationException e) {
							logProblem("Could not create instance of Java class "+myJavaClass+".", "InvalidClass");
							setError(myJavaClassName);
						} catch (IllegalAccessException e) {
							logProblem("Could not access Java class "+myJavaClass+".", "InvalidClass");
							setError(myJavaClassName);
						}
					}
				});

		if (this.getArguments().size() > 0) {
			//	  	  Log the arguments for the class just in case anyone needs them
			StringBuffer sb = new StringBuffer();
			sb.append("Arguments used are:\n");
			Iterator iter = getArguments().iterator();
			while (iter.hasNext()) {
				sb.append((String) iter.next() + "\n");
			}
			logInfoMsg(sb.toString(),"ClassDetails");
		}

		try {
			myThread.start();
			// The wait is in milliseconds, and a timeout of 0 waits until the thread ends.
			myThread.join(this.getTimeOut());
			if (myThread.isAlive()) {
				//	  	  	  The java exe has timed out, kill it and signal
				myThread.stop();
				logProblem("Execution of Java class "+myJavaClass+" terminated after time out.","Timeout");
				setKilled(myJavaClassName);
				return 1;
			}
		} catch (InterruptedException e) {
			//	  	  	  An unexpected interrupted exception occurred, log problem and return failure
			logProblem("Unexpected InterrruptedException executing "+this.myJavaClass,"ClassError");
			logDebug("Exception: "+e,"ClassError");
			myThread.stop();
			Thread.currentThread().interrupt();
			return 1;
		}

		return getReturnCode();
	}

	/**
	 * @return (Class) the java class being run
	 */
	public Class getJavaClass() {
		return myJavaClass;
	}

	/**
	 * stop running java task
	 * @return (int) always 1
	 */
	@Override
	public int endTask() {
		// Always returns 1, whatever the running class would have returned.
		myThread.stop();
		return 1;
	}

}
