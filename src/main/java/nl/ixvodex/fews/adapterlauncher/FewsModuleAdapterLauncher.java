/*
 * Starts the launcher from the command line: it checks the root directory and configuration file
 * arguments, reads the XML configuration with Castor, sets up logging and a splash screen, and
 * hands the configured activities to RunActivities to read and run in order. Global variables such
 * as ROOT_DIR are registered before any configured path is resolved, because
 * Utils.makeAbsoluteFile replaces %NAME% references from GlobalProperties. They are registered
 * again with WORK_DIR once the working directory is known, before activity arguments are read.
 * Each failed check shows a dialog and ends the JVM with exit status 0.
 */
package nl.ixvodex.fews.adapterlauncher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.FewsAdapterLauncherComplexType;
import nl.ixvodex.fews.gui.explorer.LoggingSplashScreen;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class FewsModuleAdapterLauncher {

    private FewsModuleAdapterLauncher() {
    }

    /**
     * Expects args[0] as the root directory and args[1] as the configuration file, which may be
     * relative to the root and may contain %NAME% variables. An exception from a running activity
     * leaves main after the splash screen is disposed.
     */
    public static void main(String[] args) throws FewsAdapterException {
        if (args == null) throw new IllegalArgumentException("Arguments missing");

		//Check on usage
        if (args.length < 2) {
		    JOptionPane.showMessageDialog(null, "Usage Fews Module Adapter Lauancher : <rootDir> <configuration file>", "FEWS", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }
        initApplication();

		//Deterime and check existence rootDir
        File rootDir = new File(App.getDir(), args[0]);
        if (!rootDir.exists()) rootDir = new File(args[0]);
        if (!rootDir.exists()) {
         	 JOptionPane.showMessageDialog(null, "Root Directory does not exist : " + rootDir.getPath(), "FEWS", JOptionPane.INFORMATION_MESSAGE);
             System.exit(0);
        }
        // This first registration has no WORK_DIR, so the configuration, log and splash paths
        // below can use %ROOT_DIR%, %APP_HOME% and the other names set in initGlobalVariables.
        initGlobalVariables(rootDir,null);

		//Determine configuration file and check existence of file
		String configfile = args[1];
		if ((configfile == null) || ((configfile.equalsIgnoreCase("")))) {
	          JOptionPane.showMessageDialog(null, "Usage Fews Module Adapter Lauancher : <rootDir> <configuration file>", "FEWS", JOptionPane.INFORMATION_MESSAGE);
              System.exit(0);
		}
		File configurationFile = Utils.makeAbsoluteFile(rootDir, configfile);
		if (!configurationFile.exists()) {
	          JOptionPane.showMessageDialog(null, "Configuration File not present : " + configurationFile.getPath(), "FEWS", JOptionPane.INFORMATION_MESSAGE);
              System.exit(0);
		}

		//Getting the configuration data
        FewsAdapterLauncherComplexType castor;
        try {
            // A read or parse failure arrives wrapped by unmarshal and is rethrown as the checked
            // FewsAdapterException, before logging or the splash screen exist.
            castor = unmarshal(configurationFile);
        } catch (Exception e) {
            throw new FewsAdapterException(FewsModuleAdapterLauncher.class, ExceptionUtils.getMessage(e));
        }

		//Logging
        Logger logger = initLogging(rootDir, castor.getLogConfigFile());

        // Keeps Swing tooltips on screen for 100000 ms, which is 100 seconds.
        ToolTipManager.sharedInstance().setDismissDelay(100000);

		//Splash screen picture from the configuration file
		File splashFile = Utils.makeAbsoluteFile(rootDir, castor.getSplashPictureFile());
		LoggingSplashScreen splashScreen = new LoggingSplashScreen(new ImageIcon(splashFile.getPath()));
		App.setMainWindow(splashScreen);
        splashScreen.setVisible(true);


		//working directory relative to rootDir
        File workDir = Utils.makeAbsoluteFile(rootDir, castor.getWorkingDir());
		if (!workDir.exists()) {
	          JOptionPane.showMessageDialog(null, "Root Directory does not exist : " + workDir.getPath(), "FEWS", JOptionPane.INFORMATION_MESSAGE);
              System.exit(0);
		}
		// Adds WORK_DIR, so activity arguments resolved in readExecuteActivities can refer to
		// %WORK_DIR%. It must come before that call.
		initGlobalVariables(rootDir, workDir);
		ArrayList activities = null;
        try
        {
          // The working directory is passed twice: once as the base for relative executable paths
          // and once as the directory each activity starts in.
          activities = RunActivities.readExecuteActivities(workDir,workDir, castor.getExecuteActivity());
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), "FEWS", JOptionPane.INFORMATION_MESSAGE);
          System.exit(0);
        }
		// Activities run in configuration order. A failing executable throws here, which skips the
		// remaining activities; the splash screen is disposed in either case.
		try {
			RunActivities.run(activities,logger);
		} finally {
			splashScreen.dispose();
		}
    }

    /**
     * Binds the XML file to the Castor type. The system id lets the parser resolve relative
     * references inside the XML against the file's own location. The reader is closed whether or
     * not unmarshalling succeeds, and any failure is rethrown unchecked with its cause.
     */
    private static FewsAdapterLauncherComplexType unmarshal(File configurationFile) throws Exception {


		try {
			Unmarshaller unmarshaller = new Unmarshaller(FewsAdapterLauncherComplexType.class);
			Reader reader = new BufferedReader(new FileReader(configurationFile));
			try {
				InputSource is = new InputSource(reader);
				is.setSystemId(configurationFile.toString());
				return  (FewsAdapterLauncherComplexType) unmarshaller.unmarshal(is);
			} finally {
				reader.close();
			}
			
		} catch (Exception e) {
			  throw new RuntimeException(e.getMessage(), e);
		}
       
    }

    private static void initApplication() {
        if (!App.isInitialized()) {
            App.init(FewsModuleAdapterLauncher.class);
        }
        App.setProduct("FEWS Module Adapter Launcher");
    }

    private static Messages initLanguage() {
        return Messages.initLanguage(null, null);

    }
    /**
     * Makes sure rootDir/global.properties exists, creating it empty as UTF-8 if needed, and then
     * initialises GlobalProperties from it together with the variables below. ROOT_DIR, FEWSDIR
     * and REGION_HOME all hold the same root path, and WORK_DIR is added only when workDir is
     * given.
     */
    private static void initGlobalVariables(File rootDir,File workDir) {
        File propertiesFile = new File(rootDir, "global.properties");

        // The global properties file should always exist
        if (!propertiesFile.exists()) {
            try {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(propertiesFile), "UTF-8"));
                try {
                    writer.write("");
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                throw new RuntimeException("Cannot create" + propertiesFile, e);
            }
        }

        try {
            Map globalVariables = new HashMap();
            globalVariables.put("APP_HOME", App.getDir().getPath());
            globalVariables.put("BIN_DIR", App.getBinDir().getPath());
            globalVariables.put("ROOT_DIR", rootDir.getPath());
            globalVariables.put("FEWSDIR", rootDir.getPath());
            globalVariables.put("REGION_HOME", rootDir.getPath());

            if (workDir != null) {
                globalVariables.put("WORK_DIR", workDir.getPath());
            }
            GlobalProperties.init(propertiesFile, globalVariables);
        } catch (IOException e) {
            throw new RuntimeException("Could not initialize global variables.", e);
        }
    }

    /**
     * Configures log4j from an XML file resolved against rootDir and returns this class's logger,
     * which the activity runner uses for progress messages.
     */
    private static Logger initLogging(File rootDir,String logFile ) throws FewsAdapterException {
        if (logFile == null) return null;
        DOMConfigurator.configure(Utils.makeAbsoluteFile(rootDir, logFile).getPath());
        Logger logger = Logger.getLogger(FewsModuleAdapterLauncher.class);
        return logger;

      }


}
