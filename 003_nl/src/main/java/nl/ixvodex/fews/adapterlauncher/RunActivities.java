/*
 * Turns the ExecuteActivity entries of the configuration into RunActivity objects and runs them
 * one after another in list order. Each entry becomes either an external executable, started as an
 * operating-system process, or a Java class whose static main method is invoked on its own thread.
 * Before the run, %NAME% tokens in the arguments are replaced from GlobalProperties, and
 * executable paths are resolved against the given directory and checked for existence. A failing
 * executable, or a timeout of either kind, throws a RuntimeException out of run, so the activities
 * after it are not started.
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

import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.Logger;

public class RunActivities {

    // /////////////////////////////////////////////////
    //
    // Run ModelPROGRAMS for Launcher
    //
    // ////////////////////////////////////////////////////

    public static ArrayList readExecuteActivities(File rootDir,
            File workingDir, ExecuteActivityComplexType executes[] )
    	throws Exception
    {
        ArrayList activities = new ArrayList();
        for (int i = 0; i < executes.length ; i++) {
            // The list keeps the array's order; an entry is null when its command names neither an
            // executable nor a class.
            activities.add(readExecuteActivity(rootDir, workingDir, executes[i]));
        }
        return activities;
    }

    /**
     * Builds one activity from its arguments (with tokens substituted), its environment variables
     * as NAME=value strings, its timeout, and either an executable file or a class name; returns
     * null when the command has neither, and run skips such entries.
     */
    public static RunActivity readExecuteActivity(File rootDir,
            File workingDir, ExecuteActivityComplexType execute)
    	throws Exception
    {
        ArrayList arguments = new ArrayList();
        if (execute.getArguments() != null) {
            Enumeration args = execute.getArguments().enumerateArgument();
            Translator translator = new Translator() {

				@Override
				public String translate(String str) throws ParseException {
					// Drops the first and last character of the token before the lookup, so
					// %WORK_DIR% is looked up as WORK_DIR; an unknown name is left in the argument
					// unchanged, delimiters included.
					String value = GlobalProperties.get(str.substring(1,
							str.length() - 1));
					if (value == null)
						return str;
					else
						return value;
				}
			};
            String argValue;
            while (args.hasMoreElements()) {
            	argValue=(String) args.nextElement();
            	arguments.add(TextUtils.replaceVariables(argValue, '%', '%',
            			translator));
            }
        }

        ArrayList environments = new ArrayList();
        if (execute.getEnvironmentVariables() != null) {
            Enumeration args = execute.getEnvironmentVariables()
                    .enumerateEnvironmentVariable();
            EnvironmentVariableComplexType environmentVariable;
            while (args.hasMoreElements()) {
                environmentVariable = (EnvironmentVariableComplexType) args
                        .nextElement();
                // Kept as NAME=value strings, the form later passed on to SystemUtils.exec.
                environments.add(environmentVariable.getName() + "="
                        + environmentVariable.getValue());
            }
        }

        // A parsed value of 0 means no time limit, because runExecutable and runJava apply a
        // timeout only when it is greater than zero.
        long timeOut = CastorUtils.parseNonNegativeInt(execute.getTimeOut(),
                1000000, "TimeOut", ConfigFile.NONE);

        RunActivity activity = null;

        // make Executable Name Absolute
        if (execute.getCommand().getExecutable() != null) {
            // The executable takes precedence: when a command sets both an executable and a class
            // sequence, only the executable is used.
            File model = Utils.makeAbsoluteFile(rootDir, execute.getCommand()
                    .getExecutable());
            if (!model.exists()) {
                // Checked while the list is built, before anything runs, so a missing program
                // aborts the whole list instead of failing midway.
                throw new Exception(" Module " + model.getAbsolutePath()
                        + " not found ");
            }
            activity = new RunActivity(model, workingDir, arguments,
                    environments, timeOut);
        }
        // run Java Class
        else if (execute.getCommand().getCommandComplexTypeSequence() != null) {
            String className =
                    execute.getCommand().getCommandComplexTypeSequence().getClassName();
            activity = new RunActivity(className, workingDir, arguments,
                    environments, timeOut);
        }

        return activity;
    }

    /**
     * Runs without logging; Utils.setMessage drops every message when the logger is null.
     */
    public static void run(ArrayList activities) throws IOException {
    	run(activities, null);
    }
    
    /**
     * Returns at once for a null or empty list. Activities run strictly in order, each waiting for
     * the previous one to end; null entries and activities that are neither executable nor class
     * are skipped.
     */
    public static void run(ArrayList activities, Logger logger) throws IOException {

        if (activities == null) {
            return;
        }

        if (activities.size()<= 0) {
            return;
        }
        RunActivity activity;
        Iterator runActivities = activities.iterator();
        while (runActivities.hasNext()) {
            activity = (RunActivity) runActivities.next();
            if (activity == null) {
                continue;
            }
            if (activity.isExecutable()) {
                runExecutable(activity, logger);
            } else if (activity.isJavaClass()) {
                runJava(activity, logger);
            }
        }

    }

    /**
     * Starts the program with its arguments, environment and working directory, waits for it, and
     * throws if it times out or exits with a non-zero code.
     */
    private static void runExecutable(final RunActivity activity, Logger logger) throws IOException {
        final ArrayList arguments = activity.getArguments();
        final ArrayList environments = activity.getEnvironmentVariables();

        Utils.setMessage(logger, " Running Executable " +
                                 activity.getModel().getAbsolutePath());

        StringBuffer buffer = new StringBuffer();
        buffer.append("Arguments used are:\n");
        Iterator iterator = arguments.iterator();
        while (iterator.hasNext()) {
            buffer.append(iterator.next() + "\n");
        }

        // arguments
        String argument[] = (String[]) arguments.toArray( (new String[
                arguments.size()]));
        // An empty argument list is passed to SystemUtils.exec as null rather than as an empty
        // array.
        String args[] = null;
        if (argument.length > 0) {
            args = argument;
        }

        Process process=SystemUtils.exec(activity.getModel(), args, (String[]) environments
                .toArray( (new String[environments.size()])), activity.
                getWorkingDir());

        activity.setProcessHandle(process);

        // With a timeout, waits until the process ends or the timeout expires; a process still
        // alive at that point is reported, and the finally block destroys it.
        if (activity.getTimeOut() > 0) {
            try {
                Timeout timeout = Timeout.start(activity.getTimeOut());
                ThreadUtils.waitFor(process, timeout);
                if (process.isAlive()) {
                	Utils.setMessage(logger, "Timeout for " + activity.getModel()
                            + " reached.");
                	throw new RuntimeException("Timeout for " + activity.getModel()
                            + " reached.");
                }
            }
            finally {
                // destroy has no effect on a process that has already ended; it matters on the
                // timeout and exception paths.
                process.destroy();
            }
        } else {
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag before converting to an unchecked exception, so
                // callers further up can still see the interruption.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Execution of " + activity.getModel().getPath()
                        + " interrupted.", e);
            } finally {
                process.destroy();
            }
        }

        // Reached only after the process has ended, so exitValue does not throw
        // IllegalThreadStateException.
        int exitCode = process.exitValue();
        if (exitCode != 0) {
            Utils.setMessage(logger, "Execution of " + activity.getModel().getPath()
                          + " failed.");
            throw new RuntimeException("Execution of " + activity.getModel().getPath()
                                    + " failed.");
        }

        Utils.setMessage(logger, "Execution of " + activity.getModel().getPath()
                      + " successful.");
    }

    /**
     * Loads the class on the calling thread, so an unknown class name fails at once; main is
     * looked up and invoked on a separate thread, which the caller joins with or without a
     * timeout.
     */
    private static void runJava(final RunActivity activity, Logger logger) {
    	final Logger localLogger = logger;
        final ArrayList arguments = new ArrayList();
        // The worker thread gets its own copy of the argument list.
        arguments.addAll(activity.getArguments());
        final Class javaClass;
        try {
            javaClass = Class.forName(activity.getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class " + activity.getClassName()
                    + " does not exist.");
        }
        Runnable runnable = new Runnable() {

			@Override
			public void run() {
				int exitCode = 0;
				try {
					String[] args = (String[]) arguments
							.toArray(new String[arguments.size()]);
					// Requires public static void main(String[]); getMethod finds only public
					// methods, and the return type and static modifier are checked before the
					// call.
					Method mainMethod = javaClass.getMethod("main",
							new Class[] { String[].class });
					if (mainMethod.getReturnType() != Void.TYPE)
						throw new RuntimeException(javaClass
								+ " main method should return void\"\n");
					if (!Modifier.isPublic(mainMethod.getModifiers()))
						throw new RuntimeException(javaClass
								+ " main method should be public\"\n");
					if (!Modifier.isStatic(mainMethod.getModifiers()))
						throw new RuntimeException(javaClass
								+ " main method should be static\"\n");
					// The receiver is null because the method is static, and the String[] is
					// wrapped in an Object[] so it arrives as main's single parameter instead of
					// being spread as separate arguments.
					mainMethod.invoke(null, new Object[] { args });

				} catch (IllegalAccessException e) {
					// Exceptions thrown inside this run method end the worker thread only; they do
					// not reach the caller of runJava.
					throw new RuntimeException("Could not access Java class "
							+ javaClass + ".", e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(
							"Java class "
									+ javaClass
									+ " should implement ModuleAdapterRunnable"
									+ " or the method \"public static void main(String[] args)\"",
							e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(
							"Error occurred while invoking main method of Java class "
									+ javaClass + " "
									+ ExceptionUtils.getMessage(e), e);
				}
				if (exitCode != 0) {
					Utils.setMessage(localLogger, "Execution of Java class "
							+ javaClass + " failed, return code: " + exitCode);
					throw new RuntimeException("Execution of Java class "
							+ javaClass + " failed: " + exitCode);
				} else
					Utils.setMessage(localLogger, "Execution of Java class "
							+ javaClass + " successful!");
			}
        	
        };

        // The thread name identifies the worker in thread dumps.
        final Thread executeThread = new Thread(runnable,
                "_ExecuteJavaClass");

        if (activity.getTimeOut() > 0) {
        	
            Utils.setMessage(logger, " Running Java Class " + activity.getClassName());

            StringBuffer buffer = new StringBuffer();
            buffer.append("Arguments used are:\n");
            Iterator iterator = arguments.iterator();
            while (iterator.hasNext()) {
                buffer.append(iterator.next() + "\n");
            }
            executeThread.start();
            // Waits at most the activity's timeout; a thread still running afterwards is
            // interrupted and the timeout is reported as an error.
            ThreadUtils.join(executeThread, Timeout.start(activity.getTimeOut()));
            if (executeThread.isAlive()) {
                executeThread.interrupt();
                Utils.setMessage(logger, "Timeout for " + activity.getClassName()
                        + " reached.");
                throw new RuntimeException("Timeout for " + activity.getClassName()
                        + " reached.");
            }
        } else {
            Utils.setMessage(logger, " Running Java Class " + activity.getClassName());
            executeThread.start();
            try {
                // Without a timeout, the caller blocks until main returns.
                executeThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Execution of Java class "
                        + activity.getClassName() + " interrupted.", e);
            }
        }
    }

}
