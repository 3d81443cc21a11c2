/*
 * Starts the adapter launcher. main checks its two arguments, a root directory and a configuration
 * file, and reads the XML configuration with Castor. It then sets up logging, a splash screen and
 * the global path properties, turns the configured activities into RunActivity objects and hands
 * them to RunActivities.run. Global properties are set twice: first with the root directory only,
 * so that %NAME% tokens in the configuration path can be resolved by Utils.makeAbsoluteFile, and
 * again once the working directory is known, so that WORK_DIR becomes available. Bad input shows a
 * dialog and ends the process with exit code 0, while configuration parse errors are thrown
 * instead.
 */
package nl.ixvodex.fews.adapterlauncher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.FewsAdapterLauncherComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.LoggingSplashScreen;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class FewsModuleAdapterLauncher {

    // ///////////////////////////////////////////
    //
    // FEWS MODULE ADAPTER LAUNCHER (MAIN CLASS)
    //
    // Reads the Configuration File and starts
    // Runs External Model programs
    //
    // Initializes Logging
    // Provides a Splash Screen for GUI Models
    //
    // /////////////////////////////////////////////

    private FewsModuleAdapterLauncher() {
    }

    public static void main(String args[]) throws Exception {

        ThreadUtils.registerThread();

        LoggingSplashScreen splash;

        Logger logger;

        // check arguments must be two, user.dir=<FewsInstallDir> and
        // configuration file path name in that order
        if (args == null) {
            // A null array is reported by an exception rather than by the usage dialog used for a
            // short array.
            throw new IllegalArgumentException("Arguments missing");
        }

        if (args.length < 2) {
            JOptionPane
                    .showMessageDialog(
                            App.getMainWindow(),
                            "Usage Fews Module Adapter Lauancher : <rootDir> <configuration file>",
                            "FEWS", JOptionPane.INFORMATION_MESSAGE);
            // Ends the JVM here; every later step relies on args[0] and args[1] being present.
            System.exit(0);
        }

        // initialize Fews Product Variables
        initApplication();

        // initialize global variables for the root directory
        File rootDir = new File(args[0]);
        if (!rootDir.exists()) {
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    "Root Directory does not exist : " + rootDir.getPath(),
                    "FEWS", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }
        // This must run before the configuration path is resolved, because Utils.makeAbsoluteFile
        // substitutes %NAME% tokens from GlobalProperties; WORK_DIR is not defined yet at this
        // point.
        initGlobalVariables(rootDir, null);

        // read configuration file name
        FewsAdapterLauncherComplexType config = null;

        String configPathName = args[1];
        if (configPathName == null
                || configPathName.equalsIgnoreCase(""))
        {
            JOptionPane
                    .showMessageDialog(
                            App.getMainWindow(),
                            "Usage Fews Module Adapter Lauancher : <rootDir> <configuration file>",
                            "FEWS", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }
        // A relative name is resolved against rootDir, e.g. root /data/fews with
        // config/launcher.xml gives /data/fews/config/launcher.xml.
        File configFile = Utils.makeAbsoluteFile(rootDir, configPathName);

        if (!configFile.exists()) {

            JOptionPane
                    .showMessageDialog(
                            App.getMainWindow(),
                            "Configuration File not present : "
                                    + configFile.getPath(), "FEWS",
                            JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        try {
            // read configuration file
            config = unmarshal(configFile);
        } catch (Exception ex) {
            // Parse failures are not shown in a dialog; they leave main as a checked
            // FewsAdapterException carrying the underlying message.
            throw new FewsAdapterException(FewsModuleAdapterLauncher.class,
                    ExceptionUtils.getMessage(ex));
        }

        // initialize logging
        logger = initLogging(rootDir, config.getLogConfigFile());

        // puts a tooltip dismiss delay
        ToolTipManager.sharedInstance().setDismissDelay(100000);

        // initialize Splash Screen
        File splashFile = Utils.makeAbsoluteFile(rootDir, config.getSplashPictureFile());
        splash = new LoggingSplashScreen(splashFile, "Adapter");
        // The splash screen becomes the main window, so the dialogs shown after this point are
        // parented to it.
        App.setMainWindow(splash);
        splash.setVisible(true);

        // read WorkingDirectory from configuration
        File workingDir = Utils.makeAbsoluteFile(rootDir, config.getWorkingDir());
        if (!workingDir.exists()) {
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    "Root Directory does not exist : " + workingDir.getPath(),
                    "FEWS", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }
        // Re-initialises the global properties with WORK_DIR added, so activity arguments and
        // executable paths can refer to %WORK_DIR%.
        initGlobalVariables(rootDir, workingDir);

        // read ExecuteActivities from configuration
        ArrayList activities = null;
        try {
            // The working directory is passed for both directory parameters, so relative
            // executable paths are resolved against it, not against rootDir; a missing executable
            // ends the launcher here with a dialog before any activity has run.
            activities = RunActivities.readExecuteActivities(workingDir,
                    workingDir, config.getExecuteActivity());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(App.getMainWindow(), ExceptionUtils
                    .getMessage(ex), "FEWS", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        // runs the activities
        RunActivities.run(activities, logger);

        // dispose of the splash screen
        splash.dispose();

    }

	private static FewsAdapterLauncherComplexType unmarshal(File resource) throws Exception {
		try {
			// try-with-resources closes the reader whether or not unmarshalling succeeds.
			try (Reader r = new BufferedReader(new FileReader(resource))) {
				Unmarshaller u = new Unmarshaller(FewsAdapterLauncherComplexType.class);
				InputSource theSource = new InputSource(r);
				// The system id lets the SAX parser resolve relative references inside the XML
				// against the file's location and name the file in its error messages.
				theSource.setSystemId(resource.toString());
				return (FewsAdapterLauncherComplexType) u.unmarshal(theSource);
			}
		} catch (Exception ex) {
			// Rewraps as an unchecked exception, keeping the original message and cause.
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}

    private static void initApplication() {
        // Init Product Variables
        App.setProduct("FEWS Module Adapter Launcher");
    }

    /**
     * Writes an empty global.properties into rootDir when it is missing, so GlobalProperties.init
     * always receives an existing file, then registers the built-in path variables.
     */
    private static void initGlobalVariables(File rootDir, File workingDir) {
        File filePath=new File(rootDir, "global.properties");
        if(!filePath.exists()){
        	BufferedWriter writer;
			try {
				writer = new BufferedWriter(new OutputStreamWriter(FileUtils.newOutputStream(filePath),"UTF-8"));
	        	try{
	    	        writer.write("");
	        	}finally{
	        		writer.close();
	        	}
			} catch (IOException e) {
				throw new RuntimeException("Cannot create"+filePath,e);
			}			
        }
        try {
            Map globalProperties = new HashMap();
            // The four directory keys all get rootDir exactly as given, which may be relative;
            // BIN_DIR comes from the loaded base build.
            globalProperties.put("APP_HOME", rootDir.getPath());
            globalProperties.put("BIN_DIR", BaseBuildUtils.getLoadedBinDir());
            globalProperties.put("ROOT_DIR", rootDir.getPath());
            globalProperties.put("FEWSDIR", rootDir.getPath());
            globalProperties.put("REGION_HOME", rootDir
                    .getPath());
            // WORK_DIR is defined only on the second call from main, once the working directory is
            // known.
            if (workingDir != null) {
                globalProperties.put("WORK_DIR",
                        workingDir.getPath());
            }
            Map cleanGlobalProperties = new HashMap();
            cleanGlobalProperties.put("REGION_HOME", rootDir
                    .getAbsolutePath());
            cleanGlobalProperties.put("FEWSDIR", rootDir
                    .getAbsolutePath());
            cleanGlobalProperties.put("APP_HOME", rootDir
                    .getAbsolutePath());
            GlobalProperties.init(filePath, globalProperties);
        } catch (IOException e) {
            throw new RuntimeException(
                    "Could not initialize global variables.", e);
        }
    }

    /**
     * Returns null when no log configuration is given; otherwise configures log4j from that XML
     * file, resolved against rootDir, and returns a Log4j 2 logger named after this class.
     */
    private static Logger initLogging(File rootDir, String logConfigFile)
            throws FewsAdapterException
    {
        if (logConfigFile == null) {
            return null;
        }
        DOMConfigurator.configure(Utils.makeAbsoluteFile(rootDir, logConfigFile).getPath());
        Logger LOG = LogManager.getLogger();
        return LOG;
    }

}
