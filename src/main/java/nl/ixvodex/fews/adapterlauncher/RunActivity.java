/*
 * Holds one configured activity: an executable file or a Java class name, plus its arguments,
 * NAME=VALUE environment entries, start directory and timeout. Each constructor sets only one of
 * model and className, so the constructor used decides the kind, which RunActivities reads through
 * isExecutable and isJavaClass. The argument and environment lists are stored as passed in.
 */
package nl.ixvodex.fews.adapterlauncher;

import java.io.File;
import java.util.ArrayList;

import nl.ixvodex.util.process.NativeProcess;

public class RunActivity
{
  private ArrayList arguments;
  private ArrayList environmentVariables;
  private File model = null;
  private String className = null;
  private File workingDir;
  private NativeProcess processHandle;
  private long timeOut;

  public RunActivity(File model,File workingDir, ArrayList arguments,   ArrayList environmentVariables, long timeOut)
  {
    this.arguments = arguments;
    this.environmentVariables = environmentVariables;
    this.model = model;
    this.workingDir = workingDir;
    this.timeOut = timeOut;
  }

  public RunActivity(String className, File workingDir,ArrayList arguments,  ArrayList environmentVariables,  long timeOut)
    {
      this.arguments = arguments;
      this.environmentVariables = environmentVariables;
      this.className = className;
      this.workingDir = workingDir;
      this.timeOut = timeOut;
    }


  public boolean isExecutable()
  {
    // A null model passed to the file constructor makes both kind checks false, so run skips the
    // activity.
    return model != null && className == null;
  }

  public boolean isJavaClass()
  {
    return model == null && className != null;
  }

  public File getWorkingDir() {
    return workingDir;
  }

  public ArrayList getArguments() {
    return arguments;
  }

  public ArrayList getEnvironmentVariables() {
    return environmentVariables;
  }

  public File getModel() {
    return model;
  }

  public String getClassName() {
    return className;
  }

  public void setProcessHandle(NativeProcess process)
  {
    processHandle = process;
  }

  public long getTimeOut() {
    return timeOut;
  }
}
