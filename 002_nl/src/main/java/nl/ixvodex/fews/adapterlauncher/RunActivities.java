/*
 * Turns execute-activity configuration entries into RunActivity objects and then runs them one
 * after another, either as an external process or as the static main method of a Java class.
 * readExecuteActivities calls readExecuteActivity once per entry, which expands %name% variables
 * in the arguments from the global properties, collects environment variables as name=value
 * strings and resolves the executable against the base directory. run walks the resulting list in
 * order and hands each entry to runExecutable or runJava. A timeout, a non-zero exit code or a
 * missing class throws a RuntimeException on the calling thread, which stops the remaining
 * activities.
 */
package nl.ixvodex.fews.adapterlauncher;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class RunActivities {

	/**
	 * Keeps the order of the configuration array, so the activities later run in that order; an
	 * exception for any entry, such as a missing executable, aborts the whole read and no list is
	 * returned.
	 */
	public static ArrayList readExecuteActivities(final File baseDir,
			File workingDir, ExecuteActivityComplexType[] run)
			throws Exception {
		ArrayList activities = new ArrayList();

		for (int i = 0; i < run.length; i++) {
			RunActivity activity = readExecuteActivity(baseDir, workingDir, run[i]);
			activities.add(activity);
		}

		return activities;

	}

	public static RunActivity readExecuteActivity(final File baseDir, File workingDir,
			ExecuteActivityComplexType run) throws Exception {
		ArrayList arguments = new ArrayList(); // Arguments are stored in a ArrayList
		if (run.getArguments() != null) {
			Enumeration arg = run.getArguments().enumerateArgument();
			// Replaces %name% by the global property, leaves it unchanged when unknown
			final Translator translator = new Translator() {
				public String translate(String key) throws ParseException
				{
					// The first and last character of the key are dropped before the lookup, so
					// the key "%dir%" looks up the property "dir".
					String property = GlobalProperties.get(key.substring(1, key.length() - 1));
					if (property == null) return key;
					return property;
				}
			};
			while(arg.hasMoreElements()) {
				arguments.add(TextUtils.replaceVariables((String)arg.nextElement(), '%', '%', translator));
			}
		}

		ArrayList environmentVariables  = new ArrayList(); // Environment variables are stored as name=value
		if (run.getEnvironmentVariables() != null) {
			Enumeration env = run.getEnvironmentVariables().enumerateEnvironmentVariable();
			while(env.hasMoreElements()) {
				EnvironmentVariableComplexType var = (EnvironmentVariableComplexType) env.nextElement();
				String name = var.getName();
				String value = var.getValue();
				// Each entry becomes one "name=value" string; unlike the arguments, the value gets
				// no variable replacement.
				environmentVariables .add(name + "=" + value);
			}
		}

		// Both runners treat the result as milliseconds: runExecutable waits without limit when it
		// is zero, and runJava's join does the same for zero.
		long timeOut = CastorUtils.parseNonNegativeInt(run.getTimeOut(),1000000, "TimeOut");

		RunActivity activity = null;

		// An executable takes precedence over a class name; when the command has neither, null is
		// returned and run skips that entry.
		if (run.getCommand().getExecutable() != null) {
			// Raw executable
			File executableFile = Utils.makeAbsoluteFile(baseDir,run.getCommand().getExecutable());
			// Checking existence here makes a missing executable fail while the configuration is
			// read, before any activity of the list has started.
			if (!executableFile.exists()){
				throw new Exception(" Module " + executableFile.getAbsolutePath() + " not found ");
			}
			activity = new RunActivity(executableFile, workingDir, arguments, environmentVariables , timeOut);
		}
		else if (run.getCommand().getCommandComplexTypeSequence() != null) {
			String javaClass = run.getCommand().getCommandComplexTypeSequence().getClassName();
			activity = new RunActivity(javaClass, workingDir, arguments, environmentVariables, timeOut);
		}
		return activity;
	}

	public static void run(ArrayList activities) throws InterruptedException, IOException
	{
		run(activities, null);
	}

	public static void run(ArrayList activities, Logger logger) throws InterruptedException, IOException
	{
		//Contract check
		if (activities == null) return;
		if (activities.size() <= 0) return;

		Iterator iterator = activities.iterator();

		// Activities run strictly one after another on this thread; an exception from one leaves
		// the rest unrun, and an entry that is neither an executable nor a Java class is passed
		// over without a message.
		while (iterator.hasNext()) {
			RunActivity activity = (RunActivity) iterator.next();
			if (activity == null) continue;
			if (activity.isExecutable()) runExecutable(activity, logger);
			else if (activity.isJavaClass()) runJava(activity, logger);
		}
	}

	private static void runExecutable(RunActivity activity,Logger logger) throws InterruptedException, IOException {
		ArrayList arguments = activity.getArguments();
		ArrayList environmentVariables = activity.getEnvironmentVariables();
		Utils.setMessage(logger," Running Executable " + activity.getModel().getAbsolutePath());
		//Logger messages
		StringBuffer message = new StringBuffer();
		message.append("Arguments used are:\n");
		Iterator iterator = arguments.iterator();
		while (iterator.hasNext())message.append(iterator.next()+"\n");

		String [] argumentsArray = (String []) arguments.toArray(new String[arguments.size()]);
		String [] param = null;
		// An empty argument list is handed to SystemUtils.exec as null rather than as an empty
		// array.
		if (argumentsArray.length > 0) {
			param = argumentsArray;
		}

		String [] environmentArray = (String []) environmentVariables.toArray(new String[environmentVariables .size()]);

		Process process = SystemUtils.exec(activity.getModel(),param,environmentArray,activity.getWorkingDir());

		activity.setProcessHandle(process);

		// With a positive timeout the process gets at most that many milliseconds; the finally
		// block destroys it on both paths, so a process that outlives the timeout is killed before
		// the exception leaves this method.
		if(activity.getTimeOut()>0)
		{
			try
			{
				process.waitFor(activity.getTimeOut(), TimeUnit.MILLISECONDS);
				if(process.isAlive())
				{
					Utils.setMessage(logger,"Timeout for " + activity.getModel() + " reached.");
					throw new RuntimeException("Timeout for " + activity.getModel() + " reached." );
				}
			}
			finally
			{
				process.destroy();
			}
		}
		else
		{
			process.waitFor();
		}

		// Reached only after the process has ended, so exitValue does not throw; any non-zero code
		// counts as failure and stops the run loop.
		int exitCode = process.exitValue();

		if (exitCode != 0) {
			Utils.setMessage(logger,"Execution of " + activity.getModel().getPath() + " failed.");
			throw new RuntimeException("Execution of " + activity.getModel().getPath() + " failed." );
		}
		else {
			Utils.setMessage(logger,"Execution of " + activity.getModel().getPath() + " successful.");
		}
	}

	//Run JavaClass
	private static void runJava(RunActivity activity,Logger logger) {
		final Logger localLogger  = logger;

		// The arguments are copied so the worker thread reads its own list.
		final ArrayList arguments = new ArrayList(); //Arguments are stored in a ArrayList
		arguments.addAll(activity.getArguments());

		// Find Class
		final Class javaClass;
		try {
			javaClass = Class.forName(activity.getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Class " + activity.getClassName() + " does not exist." );
		}

		java.lang.Runnable runIt = new java.lang.Runnable() {
			public void run() {
				int returnCode = 0;
				Method main;
				try {
					String [] argumentArray = (String[]) arguments.toArray(new String[arguments.size()]);
					// The lookup asks for exactly one String[] parameter; static is required
					// because invoke is called below with a null target.
					main = javaClass.getMethod("main", new Class[]{String[].class});
					if (main.getReturnType() != Void.TYPE){
						throw new RuntimeException( javaClass + " main method should return void\"\n" );
					}
					if (!Modifier.isPublic(main.getModifiers())) {
						throw new RuntimeException( javaClass + " main method should be public\"\n" );
					}
					if (!Modifier.isStatic(main.getModifiers())) {
						throw new RuntimeException( javaClass + " main method should be static\"\n" );
					}
					// The array is wrapped in an Object[] so it is passed as the single String[]
					// parameter instead of being spread into separate arguments.
					main.invoke(null, new Object[] {argumentArray});
				} catch (IllegalAccessException e) {
					throw new RuntimeException( "Could not access Java class " + javaClass + ".", e );
				} catch (NoSuchMethodException e) {
					throw new RuntimeException( "Java class " + javaClass + " should implement ModuleAdapterRunnable or the method \"public static void main(String[] args)\"", e );
				} catch (InvocationTargetException e) {
					// An exception thrown by main arrives wrapped in InvocationTargetException;
					// this rethrow happens on the worker thread, not in the caller of runJava.
					throw new RuntimeException( "Error occurred while invoking main method of Java class " + javaClass + " " + ExceptionUtils.getMessage(e), e );
				}

				if (returnCode != 0) {
					Utils.setMessage(localLogger,"Execution of Java class " + javaClass + " failed, return code: " + returnCode);
					throw new RuntimeException("Execution of Java class " + javaClass + " failed: " + returnCode);
				}
				else {
					Utils.setMessage(localLogger,"Execution of Java class " + javaClass + " successful!");
				}
			}
		};

		Thread javaThread = new Thread(runIt, "_ExecuteJavaClass");
		if(activity.getTimeOut()>=0)
		{
			Utils.setMessage(logger, " Running Java Class " + activity.getClassName());
			// show arguments
			StringBuffer message = new StringBuffer();
			message.append("Arguments used are:\n");
			Iterator iterator = arguments.iterator();
			while (iterator.hasNext())message.append(iterator.next()+"\n");
			try
			{
				javaThread.start();
				// Waits at most the timeout in milliseconds, or without limit when it is zero. Exceptions thrown inside the thread
				// end that thread and do not reach this caller.
				javaThread.join(activity.getTimeOut());
				if (javaThread.isAlive())
				{
					// interrupt only sets the thread's interrupt flag, so the invoked main keeps
					// running unless it reacts to that flag, while this method throws at once.
					javaThread.interrupt();
					Utils.setMessage(logger, "Timeout for " + javaClass + " reached.");
					throw new RuntimeException("Timeout for " + javaClass + " reached.");
				}
			}
			catch (InterruptedException dummy)
			{
				Utils.setMessage(logger, "unexpected InterrruptedException executing " + javaClass);
				throw new RuntimeException("unexpected InterrruptedException executing " + javaClass, dummy);
			}
		}
	}

}
