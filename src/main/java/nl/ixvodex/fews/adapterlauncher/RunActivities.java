/*
 * Turns the configured execute activities into RunActivity objects and runs them one after
 * another, either as native executables or as Java classes loaded by name. readExecuteActivities
 * resolves %NAME% argument variables from GlobalProperties and checks that executables exist, so
 * it must run after those properties are initialised. run then dispatches each activity by its
 * kind. A non-zero exit code, a timeout or an exception from a Java class is thrown as a
 * RuntimeException, which stops the loop and leaves the later activities unrun.
 */
package nl.ixvodex.fews.adapterlauncher;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.system.plugin.generaladapter.ModuleAdapterRunnable;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.process.ShowWindow;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class RunActivities {


	/**
	 * Keeps configuration order, so index i of the list holds activity i. The first directory is
	 * the base for executable paths and the second is the start directory, and the launcher passes
	 * its working directory for both. An exception while reading any one activity aborts the whole
	 * list.
	 */
	public static ArrayList readExecuteActivities(File rootDir,File workingDir,ExecuteActivityComplexType[] executeActivityComplexTypes) throws Exception {
        ArrayList activityList = new ArrayList();
        for (int iActivity = 0; iActivity < executeActivityComplexTypes.length; iActivity++) {
            ExecuteActivityComplexType activityComplexType  = executeActivityComplexTypes[iActivity];
            activityList.add( readExecuteActivity(rootDir,workingDir, activityComplexType));
        }
        return activityList;
    }
    /**
     * The parameter names differ from the caller's: workingDir resolves a relative executable
     * path, while startUpDir becomes the directory the activity runs in.
     */
    public static RunActivity readExecuteActivity(File workingDir,File startUpDir,ExecuteActivityComplexType activityComplexType) throws Exception
    {
        ArrayList arguments = new ArrayList();
        if (activityComplexType.getArguments() != null)
        {
          Enumeration enumerateArgument = activityComplexType.getArguments().enumerateArgument();
           // The translator gets a delimited reference such as %WORK_DIR% and strips its first and
           // last character to get the key. It returns the global property for that key, and an
           // unknown key leaves the reference unchanged, so %NOPE% stays %NOPE% in the argument.
           Translator translator = new Translator() {
                public String translate(String text) throws ParseException {
                    String key = text.substring(1, text.length() - 1);
                    String res = GlobalProperties.get(key);
                    if (res == null) {
                        return text;
                    } else {
                        return res;
                    }
               }
          };
          while (enumerateArgument.hasMoreElements())
              {
                  String argument = (String) enumerateArgument.nextElement();
                  argument =TextUtils.replaceVariables(argument, '%', '%', translator);  // make sure variables are resloved correctly
                  arguments.add(argument);
              }
        }
        ArrayList environmentVariables = new ArrayList();
        if (activityComplexType.getEnvironmentVariables() != null)
        {
          Enumeration enumerateVariable = activityComplexType.getEnvironmentVariables().enumerateEnvironmentVariable();
          while (enumerateVariable.hasMoreElements())
          {
            EnvironmentVariableComplexType evct = (EnvironmentVariableComplexType)enumerateVariable.nextElement();

            String name = evct.getName();
            String value = evct.getValue();

            // Entries are kept in NAME=VALUE form for the process environment. A null value is
            // concatenated as the text null.
            environmentVariables.add(name + "=" + value);
          }

        }
        // The default timeout is 1000000, which Thread.join reads as milliseconds, about 16.7
        // minutes. A value of 0 means no time limit.
        long timeOut = 1000000L;
        if (activityComplexType.getTimeOut() != null)
        {
          // Spaces around the value are trimmed. A non-numeric value throws NumberFormatException,
          // which the launcher shows in a dialog before exiting.
          timeOut = Long.parseLong(activityComplexType.getTimeOut().trim());
        }
        //Determine wheter Java or executable

        RunActivity modelActivity = null;
        // An executable wins over a class name when both are set. When neither is set the method
        // returns null, which run skips. A relative executable path is resolved against workingDir
        // and must exist.
        if (activityComplexType.getCommand().getExecutable() != null)
        {
          String file = activityComplexType.getCommand().getExecutable();
          File module = Utils.makeAbsoluteFile(workingDir,file);
          if (!module.exists())  throw new Exception(" Module " + module.getAbsolutePath() + " not found ");
          modelActivity = new RunActivity(module, startUpDir, arguments, environmentVariables, timeOut);
        }
        else if (activityComplexType.getCommand().getCommandComplexTypeSequence() != null)
        {
          String className = activityComplexType.getCommand().getCommandComplexTypeSequence()
              .getClassName();

          modelActivity = new RunActivity(className, startUpDir,
        		  arguments, environmentVariables, timeOut);
        }
        return modelActivity;
    }
    public static void run(ArrayList activities)
    {
       RunActivities.run(activities,null);
    }
    /**
     * Runs activities strictly in list order on the calling thread. A null or empty list does
     * nothing, and null entries or entries of neither kind are skipped.
     */
    public static void run(ArrayList activities, Logger logger)
    {
        if (activities == null) return;
        if (activities.size() <= 0) return;
        Iterator iterator = activities.iterator();
      while (iterator.hasNext())
      {
        RunActivity runActivity = (RunActivity)iterator.next();
        if (runActivity == null) continue;

        if (runActivity.isExecutable())
        {
            RunActivities.runExecutable(runActivity,logger);
        }
        else if (runActivity.isJavaClass())
        {
            RunActivities.runJava(runActivity,logger);
        }
      }
    }

    /**
     * Starts the executable with a hidden window, stores the process handle on the activity, waits
     * for it and then checks its exit value. A positive timeout bounds the wait, while zero or a
     * negative value waits without limit.
     */
    private static void runExecutable(RunActivity runActivity, Logger logger)
    {
      ArrayList arguments = runActivity.getArguments();
      ArrayList environmentVariables = runActivity.getEnvironmentVariables();
      Utils.setMessage(logger," Running Executable " + runActivity.getModel().getAbsolutePath());

       StringBuffer sb = new StringBuffer();
       sb.append("Arguments used are:\n");
       Iterator iter = arguments.iterator();
       while (iter.hasNext())
       {
           sb.append(iter.next() + "\n");
       }
      String args[] = (String[]) arguments.toArray(new String[arguments.size()]);
      String actualArgs[] = null;
      if (args.length > 0) actualArgs = args; // pass null when there are no arguments
      NativeProcess process = NativeProcess.exec(runActivity.getModel(),
                                                 actualArgs,
                                                 (String[]) environmentVariables.
                                                 toArray(new String[environmentVariables.
                                                         size()]),
                                                 runActivity.getWorkingDir(),
                                                 ShowWindow.HIDE);
      runActivity.setProcessHandle(process);
      try
      {
        if (runActivity.getTimeOut() > 0)
        {
          process.waitFor(runActivity.getTimeOut());
        }
        else
        {
          process.waitFor();
        }
      }
      catch (InterruptedException e)
      {
        // An interrupted wait is treated as a timeout: the process is destroyed before the error
        // is logged and thrown.
        process.destroy();
        Utils.setMessage(logger,"Timeout for " + runActivity.getModel() + " reached.");
        throw new RuntimeException("Timeout for " + runActivity.getModel() +
                                   " reached.");
      }

      // Determine the exit value of the process, which is the return code of the process.
      // 0 for success, all other values for error.
      int exitValue = process.exitValue();
      // A non-zero exit value throws here, so run stops before the next activity.
      if (exitValue != 0)
      {
    	  Utils.setMessage(logger,"Execution of " + runActivity.getModel().getPath() +
                  " failed.");
        throw new RuntimeException("Execution of " + runActivity.getModel().getPath() +
                                   " failed.");
      }
      Utils.setMessage(logger,"Execution of " + runActivity.getModel().getPath() +
              " successful.");
    }

    /**
     * Loads the class by name and runs it on a thread named ExecuteJavaClass, so Thread.join can
     * enforce the timeout. A ModuleAdapterRunnable is run through run(String[]) and must return 0.
     * Any other class has its public static void main(String[]) invoked, and success then means it
     * returned without throwing.
     */
    private static void runJava(RunActivity runActivity, final Logger logger)

    {
      final Logger localLogger = logger;
      final ArrayList arguments = new ArrayList();
      // The worker thread reads this copy rather than the activity's own list.
      arguments.addAll(runActivity.getArguments());  // copy the current arguments

        final Class javaClass;
        try {
            // The lookup happens on the calling thread before any worker starts, so a missing
            // class fails at once, without waiting out a timeout.
            javaClass = Class.forName(runActivity.getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class " + runActivity.getClassName() + " does not exist.");
        }

        // Exceptions thrown inside this Runnable are recorded by the worker thread and rethrown
        // to run(), which stops later activities.
        final Runnable target = new Runnable() {
            public void run() {
                int returnCode = 0;

                try {
                    // newInstance needs an accessible no-argument constructor. Without one it
                    // throws InstantiationException or IllegalAccessException, which are reported
                    // below.
                    Object runnable = javaClass.newInstance();
                    String[] args = (String[]) arguments.toArray(new String[arguments.size()]);

                    if (runnable instanceof ModuleAdapterRunnable) {
                        ModuleAdapterRunnable moduleAdapterRunnable = (ModuleAdapterRunnable) runnable;
                        returnCode = moduleAdapterRunnable.run(args);
                    } else {
                        Method mainMethod = javaClass.getMethod("main", new Class[]{String[].class});

                        if (mainMethod.getReturnType() != Void.TYPE) {
                            throw new RuntimeException(javaClass + " " + "main method should return void\"\n");
                        }

                        if (!Modifier.isPublic(mainMethod.getModifiers())) {
                            throw new RuntimeException(javaClass + " main method should be public\"\n");
                        }

                        if (!Modifier.isStatic(mainMethod.getModifiers())) {
                            throw new RuntimeException(javaClass + " main method should be static\"\n");
                        }

                        // The target is null because main is static. The array is wrapped in an
                        // Object[] so reflection passes it as the single String[] parameter
                        // instead of spreading it as varargs.
                        mainMethod.invoke(null, new Object[]{args});
                    }
                } catch (InstantiationException e) {
                    throw new RuntimeException("Could not create instance of Java class " + javaClass + ".", e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Could not access Java class " + javaClass + ".", e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Java class " + javaClass + " should implement ModuleAdapterRunnable"
                            + " or the method \"public static void main(String[] args)\"", e);
                } catch (InvocationTargetException e) {
                    // Exceptions thrown by main itself arrive wrapped in
                    // InvocationTargetException.
                    throw new RuntimeException("Error occured while invoking main method of Java class "
                            + javaClass + " " + ExceptionUtils.getMessage(e), e);
                }

                // returnCode stays 0 on the main path, so this check only applies to
                // ModuleAdapterRunnable results; a return of 2, for example, fails the activity.
                if (returnCode != 0) {
                    Utils.setMessage(localLogger,"Execution of Java class " + javaClass + " failed, return code: " + returnCode);
                    throw new RuntimeException("Execution of Java class " + javaClass + " failed: " + returnCode);
                }

                Utils.setMessage(localLogger,"Execution of Java class " + javaClass + " successful!");
            }
        };
        // The one-element array lets the anonymous worker hand its Throwable back, since captured
        // locals must be final. Thread.join makes the stored value visible to this thread once the
        // worker has ended.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    target.run();
                } catch (Throwable t) {
                    // Catching Throwable keeps errors away from the thread's default handler, so
                    // they can be rethrown on the calling thread.
                    failure[0] = t;
                }
            }
        }, "ExecuteJavaClass");


        // The worker thread is started only when the timeout is not negative.
        if (runActivity.getTimeOut() >= 0)
        {
           // Only reached for a zero or positive timeout. For a negative timeout the class has
           // been loaded but is never instantiated, and runJava returns without error.
           Utils.setMessage(logger," Running Java Class " + runActivity.getClassName());


            StringBuffer sb = new StringBuffer();
            sb.append("Arguments used are:\n");
            Iterator iter = arguments.iterator();
            while (iter.hasNext())
            {
                sb.append(iter.next() + "\n");
            }
            try
            {

                thread.start();
                // Waits up to the timeout in milliseconds, or without limit when it is zero. A
                // thread still running after that is interrupted and the timeout is reported.
                thread.join(runActivity.getTimeOut());
                // Thread.interrupt only sets the interrupt flag, so a class that ignores it keeps
                // running after the timeout is thrown.
                if (thread.isAlive())
                {
                    thread.interrupt();
                    Utils.setMessage(logger,"Timeout for " + javaClass + " reached.");
                    throw new RuntimeException("Timeout for " + javaClass + " reached.");
                }
                // RuntimeExceptions from the worker, including those built in target, are rethrown
                // unchanged. Other Throwables, such as Errors, are wrapped with the class name.
                if (failure[0] instanceof RuntimeException)
                {
                    throw (RuntimeException) failure[0];
                }
                if (failure[0] != null)
                {
                    throw new RuntimeException("Execution of Java class " + javaClass + " failed.", failure[0]);
                }
            }
            catch (InterruptedException e)
            {
               // Reached only if the calling thread itself is interrupted while it waits in join.
               Utils.setMessage(logger,"unexpected InterrruptedException executing " + javaClass );
               throw new RuntimeException(
                      "unexpected InterrruptedException executing " + javaClass, e);

            }
        }

    }






}
