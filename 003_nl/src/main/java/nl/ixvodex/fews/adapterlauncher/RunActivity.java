/*
 * Holds one activity to run: either an executable file or a Java class name, together with its
 * arguments, environment entries, working directory and timeout. RunActivities builds these
 * objects and chooses how to run each one from isExecutable and isJavaClass.
 */
package nl.ixvodex.fews.adapterlauncher;

import java.io.File;
import java.util.ArrayList;

public class RunActivity {

    // /////////////////////////////////////////////////
    //
    // Class for Storing ModelPROGRAMS for Launcher
    //
    // ////////////////////////////////////////////////////

    private ArrayList arguments;

    private ArrayList environmentVariables;

    private File model=null;
    
    private String className=null;

    private File workingDir;

    private Process processHandle;

    private long timeOut;

    /**
     * Leaves className null, so the activity counts as an executable as long as model is non-null.
     */
    public RunActivity(File model, File workingDir, ArrayList arguments,
            ArrayList environmentVariables, long timeOut) {
        this.arguments = arguments;
        this.environmentVariables = environmentVariables;
        this.model = model;
        this.workingDir = workingDir;
        this.timeOut = timeOut;
    }
    
    /**
     * Leaves model null, so the activity counts as a Java class as long as className is non-null.
     */
    public RunActivity(String className, File workingDir, ArrayList arguments,
            ArrayList environmentVariables, long timeOut) {
        this.arguments = arguments;
        this.environmentVariables = environmentVariables;
        this.className = className;
        this.workingDir = workingDir;
        this.timeOut=timeOut;
    }

    /**
     * True only when the file alone is set; an activity with neither set answers false here and in
     * isJavaClass, and RunActivities.run skips it.
     */
    public boolean isExecutable() {
    	return (model!=null && className==null);
    }

    public boolean isJavaClass() {
    	return (model==null && className!=null);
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
    
    public void setProcessHandle(Process handle) {
        processHandle = handle;
    }

    public long getTimeOut() {
        return timeOut;
    }

}
