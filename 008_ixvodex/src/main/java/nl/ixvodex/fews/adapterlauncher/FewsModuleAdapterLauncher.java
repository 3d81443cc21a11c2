/*
 * Starts a module adapter from the command line with a root directory and a configuration file as
 * its two arguments. main checks each input in turn, shows a dialog and ends the process on the
 * first bad one, then prepares global properties, reads the XML configuration through Castor,
 * configures logging from it, and shows a splash screen while the configured activities run.
 * Global properties are set up twice: first from the root directory alone, then again once the
 * working directory named in the configuration is known, so WORK_DIR exists only in the second
 * pass.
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

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.FewsAdapterLauncherComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.LoggingSplashScreen;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class FewsModuleAdapterLauncher
{
    private FewsModuleAdapterLauncher()
    {
    }
    public static void main(String[] args) throws Exception
    {
        Logger log;
        ArrayList executeActivities;
        File rootDir;
        FewsAdapterLauncherComplexType config;
        File configFile;
        String splashFileDummy;
        File splashFile;

        // A null array is refused with an exception, while too few arguments get a usage dialog;
        // arguments past the second are ignored.
        if (args == null)
        {
            throw new IllegalArgumentException("Arguments missing");
        }
        if (args.length < 2)
        {
            JOptionPane.showMessageDialog(null, "Usage Fews Module "
                    + "Adapter Lauancher : <rootDir>" + " <configuration file>", "FEWS",JOptionPane.INFORMATION_MESSAGE);
            // Every early stop in main ends the JVM with status 0.
            System.exit(0);
        }

        // Sets the product name in App before any other setup runs.
        initApplication();

        rootDir = new File(args[0]);
        if (!rootDir.exists())
        {
            JOptionPane.showMessageDialog(null, "Root Directory does not exist : " + rootDir.getPath(), "FEWS",JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        // This first pass has no working directory, so the replacement map gets no WORK_DIR entry
        // until the second call after the configuration is read.
        initGlobalVariables(rootDir, null);

        String configFileName = args[1];
        if (configFileName == null || configFileName.equalsIgnoreCase(""))
        {
            JOptionPane.showMessageDialog(null, "Usage Fews Module "
                    + "Adapter Lauancher : <rootDir>" + " <configuration file>", "FEWS",JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        // The configuration path is built from the root directory and args[1] by
        // Utils.makeAbsoluteFile before its existence is checked.
        configFile = Utils.makeAbsoluteFile(rootDir, configFileName);
        if (!configFile.exists())
        {
            JOptionPane.showMessageDialog(null, "Configuration File not present : " + configFile.getPath(), "FEWS",JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        // unmarshall the configFile
        try
        {
            config = unmarshal(configFile);
        }
        catch (Exception e)
        {
            // The new exception carries the class and the message text of e only.
            throw new FewsAdapterException(FewsModuleAdapterLauncher.class,
                    ExceptionUtils.getMessage(e));
        }

        // init logging
        log = initLogging(rootDir, config.getLogConfigFile());

        // Keeps tooltips on screen for 100000 ms, that is 100 seconds.
        ToolTipManager.sharedInstance().setDismissDelay(100000);
        splashFileDummy = config.getSplashPictureFile();
        splashFile = Utils.makeAbsoluteFile(rootDir, splashFileDummy);

        LoggingSplashScreen splashScreen = new LoggingSplashScreen(splashFile, "Adapter");

        // The cast requires the splash screen's owner to be a JFrame; any other owner type throws
        // ClassCastException here.
        App.setMainWindow((JFrame)splashScreen.getOwner());

        splashScreen.setVisible(true);

        // The working directory comes from the configuration, so it can only be checked after
        // unmarshalling; the splash screen is already showing when this check ends the process.
        File workingDir = Utils.makeAbsoluteFile(rootDir, config.getWorkingDir());
        if (!workingDir.exists())
        {
            JOptionPane.showMessageDialog(null, "Root Directory does not exist : " + workingDir.getPath(), "FEWS",JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        initGlobalVariables(rootDir, workingDir);

        // Assigned before the try because the compiler does not know that System.exit in the catch
        // never returns; without it executeActivities is not definitely assigned at the run call.
        executeActivities = null;
        try
        {
            // The working directory is passed as both of the first two arguments.
            executeActivities = RunActivities.readExecuteActivities(workingDir, workingDir, config.getExecuteActivity());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), "FEWS",JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        // run the configured activities
        RunActivities.run(executeActivities, log);

        // Reached only when RunActivities.run returns without throwing.
        splashScreen.dispose();
    }

    /**
     * The reader is closed by try-with-resources on every path. The system id set to the file path
     * gives the SAX parser a base for relative references and a location for its messages. Any
     * failure is rethrown as a RuntimeException keeping message and cause, which main wraps again.
     */
    private static FewsAdapterLauncherComplexType unmarshal(File file) throws Exception
    {
        try (Reader reader = new BufferedReader(new FileReader(file)))
        {
            Unmarshaller unmarshaller = new Unmarshaller(FewsAdapterLauncherComplexType.class);
            InputSource inputSource = new InputSource(reader);
            inputSource.setSystemId(file.toString());
            return (FewsAdapterLauncherComplexType) unmarshaller.unmarshal(inputSource);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static void initApplication()
    {
        App.setProduct("FEWS Module Adapter Launcher");
    }

    private static Messages initLanguage() 
    {
        return Messages.initLanguage(null, null);
    }
    
    /**
     * Ensures root/global.properties exists, writing an empty UTF-8 file if not, then hands it to
     * GlobalProperties with two maps. replaceMap gives APP_HOME, ROOT_DIR, FEWSDIR and REGION_HOME
     * the root path as given, plus BIN_DIR and, when workDir is not null, WORK_DIR; absolute gives
     * three of those keys the absolute path. For a root argument "region" started from /opt/run,
     * replaceMap holds "region" and absolute holds "/opt/run/region".
     */
    private static void initGlobalVariables(File rootDir, File workDir)
    {

        File globalPropertiesFile = new File(rootDir, "global.properties");
        if (!globalPropertiesFile.exists())
        {
            try
            {
                BufferedWriter w = new BufferedWriter(new OutputStreamWriter(FileUtils.newOutputStream(globalPropertiesFile),"UTF-8"));
                try
                {
                    w.write("");
                }
                finally
                {
                    w.close();
                }
            }
            catch (IOException e)
            {
                // Failing to create the file stops startup with a RuntimeException naming it.
                throw new RuntimeException("Cannot create" + globalPropertiesFile, e);
            }
        }
        try
        {
            Map<String, String> replaceMap = new HashMap<>();
            replaceMap.put("APP_HOME", rootDir.getPath());
            replaceMap.put("BIN_DIR", BaseBuildUtils.getLoadedBinDir());
            replaceMap.put("ROOT_DIR", rootDir.getPath());
            replaceMap.put("FEWSDIR", rootDir.getPath());
            replaceMap.put("REGION_HOME", rootDir.getPath());
            if (workDir != null)
            {
                replaceMap.put("WORK_DIR", workDir.getPath());
            }

            Map<String, String> absolute = new HashMap<>();
            absolute.put("REGION_HOME", rootDir.getAbsolutePath());
            absolute.put("FEWSDIR", rootDir.getAbsolutePath());
            absolute.put("APP_HOME", rootDir.getAbsolutePath());

            GlobalProperties.init(globalPropertiesFile, replaceMap, absolute);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not initialize global variables.", e);
        }
    }

    /**
     * Returns null without touching log4j when the configuration names no log file. Otherwise the
     * file built from the root directory and that name by Utils.makeAbsoluteFile is applied
     * through the log4j 1 DOMConfigurator, after which LogManager.getLogger() returns a logger
     * named after this calling class.
     */
    private static Logger initLogging(File rootDir, String logConfigFile) throws FewsAdapterException
    {
        if (logConfigFile == null)
        {
            return null;
        }
        // the log configuration file is resolved and applied before the logger is returned
        DOMConfigurator.configure(Utils.makeAbsoluteFile(rootDir, logConfigFile).getPath());

        return LogManager.getLogger();
    }
}
