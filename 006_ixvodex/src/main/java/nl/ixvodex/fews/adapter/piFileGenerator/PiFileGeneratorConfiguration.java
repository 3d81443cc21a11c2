/*
 * Reads a pi file generator XML configuration with Castor and turns it into ready-to-use values: a
 * list of map stack output file descriptors, a time step, a period anchored at time0, a date
 * format and optional pre and post run activities. The constructor does all the work in a fixed
 * order: unmarshal fills the raw Castor fields, initGeneral resolves the work directory and date
 * format, then output files, time step and period are built from the activity, and last the pre
 * and post activities become RunActivity objects rooted in the resolved work directory. Callers
 * only read the prepared results afterwards, and getTimes combines time step and period into the
 * concrete time array.
 */
package nl.ixvodex.fews.adapter.piFileGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorActivityComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorGeneralComplexType;
import nl.ixvodex.fews.castor.PiMapStackFileComplexType;
import nl.ixvodex.fews.castor.types.GridFileEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PiFileGeneratorConfiguration extends ModuleAdapterConfiguration
{
    /**
     * Absolute form of the directory passed to the constructor; initGeneral resolves the
     * configured work directory against it.
     */
    private File rootDir;
    private PiFileGeneratorGeneralComplexType general;
    private PiFileGeneratorActivityComplexType activity;
    private ExecuteActivityComplexType preActivity;
    private ExecuteActivityComplexType postActivity;
    private RunActivity preRunActivity;
    private RunActivity postRunActivity;
    /**
     * Stays null in this class, so getDiagnosticsFile returns null.
     */
    private File diagnosticsFile = null;
    /**
     * Holds PiFileOutputFile entries, filled once by the constructor and read by index.
     */
    private ArrayList outputFileList;
    private long time0;
    private TimeStep timeStep;
    private Period period;
    /**
     * Starts as the constructor argument and is replaced in initGeneral by rootDir plus the
     * configured work directory, so everything built afterwards uses the replaced value.
     */
    private File workDir;
    private DateFormat dateFormat;

    /**
     * Type code stored in each PiFileOutputFile; isMapStackFile compares against it.
     */
    private final int MAPSTACKFILE = 0;

    public PiFileGeneratorConfiguration(final File workDir, final File file, final long time0)
            throws AdapterException
    {
        if (workDir == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");

        if (file == null)
            throw new IllegalArgumentException("Argument configurationFile missing");

        if (!workDir.exists())
            throw new AdapterException("Root directory does not exist" + workDir.getPath());

        // Captured before initGeneral overwrites workDir, so the configured work directory is
        // always resolved against the directory that was passed in.
        this.rootDir = workDir.getAbsoluteFile();
        this.workDir = workDir;
        this.time0 = time0;
        // Must run first, because initGeneral and every create step below read general and
        // activity, which are only set by unmarshal.
        unmarshal(file);
        initGeneral();

        // Depends on initGeneral having run: map stack XML paths resolve against the configured
        // work directory. Example: argument /run with configured workDir "work" and
        // mapStackXMLFile "maps.xml" gives /run/work/maps.xml.
        outputFileList = initOutputFiles();
        timeStep = createTimeStep();
        period = createPeriod();

        // Pre and post activities are optional; when absent, getPreActivity and getPostActivity
        // return null. The resolved work directory serves as both base for relative paths and
        // working directory of the run.
        if (preActivity != null)
            preRunActivity = readExecuteActivity(this.workDir, this.workDir, preActivity);

        if (postActivity != null)
            postRunActivity = readExecuteActivity(this.workDir, this.workDir, postActivity);
    }

    private ArrayList initOutputFiles()
    {
        ArrayList list = new ArrayList();

        // Only map stack files are collected; with none configured the list stays empty and
        // getOutputFileCount returns 0.
        if (activity.getPiFileGeneratorActivityComplexTypeChoice().getMapStackFileCount() > 0)
        {
            Enumeration enumeration = activity.getPiFileGeneratorActivityComplexTypeChoice().enumerateMapStackFile();
            while (enumeration.hasMoreElements())
            {
                PiMapStackFileComplexType mapStackFileComplexType = (PiMapStackFileComplexType)enumeration.nextElement();
                String mapStackFile = mapStackFileComplexType.getGridFilepattern();
                File xmlFileName = new File(workDir, mapStackFileComplexType.getMapStackXMLFile());
                String parameterId = mapStackFileComplexType.getParameterID();
                String locationId = mapStackFileComplexType.getLocationID();
                GridFileEnumStringType mapStackFileType = mapStackFileComplexType.getGridFileType();
                // The grid file pattern is stored as the entry's fileName, and every entry is
                // tagged as a map stack file.
                list.add(new PiFileOutputFile(MAPSTACKFILE, xmlFileName, getPiMapStackType(mapStackFileType), mapStackFile, parameterId, locationId) );
            }
        }
        return list;
    }

    /**
     * Maps the configured grid file type to the PI grid type, with PCRASTER becoming PCRGRID; any
     * other value, including null, throws an IllegalArgumentException that is not wrapped and so
     * leaves the constructor as is.
     */
    private PiGridFileType getPiMapStackType(GridFileEnumStringType gridFileEnumStringType)
    {
        if(gridFileEnumStringType == GridFileEnumStringType.ASCII)
        {
            return PiGridFileType.ASCII;
        }
        else if (gridFileEnumStringType == GridFileEnumStringType.PCRASTER)
        {
            return PiGridFileType.PCRGRID;
        }
        else if (gridFileEnumStringType == GridFileEnumStringType.USGS)
        {
            return PiGridFileType.USGS;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }


    private void initGeneral()
    {
        workDir = new File(rootDir, general.getWorkDir());

        // With a configured pattern the format runs in GMT with US locale; without one the JVM's
        // default date-time format, locale and time zone apply.
        if(general.getDateFormat() != null)
        {
            dateFormat = FastDateFormat.getInstance(general.getDateFormat(), TimeZoneUtils.GMT, Locale.US, null);
        }
        else
        {
            dateFormat = SimpleDateFormat.getDateTimeInstance();
        }
    }

    private void unmarshal(File file) throws AdapterException
    {
        if (file == null)
            return;
        // The reader is closed on both success and failure; each Castor or IO failure is rethrown
        // as AdapterException keeping the cause.
        try (Reader reader = new BufferedReader(new FileReader(file)))
        {
            Unmarshaller unmarshaller = new Unmarshaller(PiFileGeneratorComplexType.class);
            InputSource inputSource = new InputSource(reader);
            // Giving the source its file path lets the parser resolve relative references and name
            // the file in error messages.
            inputSource.setSystemId(file.toString());
            final PiFileGeneratorComplexType piFileGeneratorComplexType = (PiFileGeneratorComplexType)unmarshaller.unmarshal(inputSource);
            preActivity = piFileGeneratorComplexType.getPreActivity();
            postActivity = piFileGeneratorComplexType.getPostActivity();
            activity = piFileGeneratorComplexType.getActivity();
            general = piFileGeneratorComplexType.getGeneral();
        }
        catch (MarshalException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
        catch (ValidationException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    public int getOutputFileCount()
    {
        return outputFileList.size();
    }

    /**
     * An index at or past the end yields null instead of an exception; a negative index still
     * throws from ArrayList.get.
     */
    public PiFileOutputFile getPiFileOutputFile(int index)
    {
        if (index >= outputFileList.size() )
            return null;
        return((PiFileOutputFile)outputFileList.get(index));
    }

    public GeoDatum getGeoDatum()
    {
        // Looks the datum up by its configured name on every call.
        return GeoDatum.get(general.getGeoDatum());
    }

    public TimeStep getTimeStep() throws AdapterException
    {
        // Returns the time step built in the constructor, so nothing here can throw.
        return timeStep;
    }

    private TimeStep createTimeStep() throws AdapterException
    {
        try
        {
            // The time step is built in GMT; any failure in conversion is rewrapped as
            // AdapterException with its cause.
            return DataStoreCastorUtils.createTimeStepFromCastor(activity.getTimeStep(), TimeSteps.NONE, TimeZoneUtils.GMT, ConfigFile.NONE);
        }
        catch (Exception e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    public Period getPeriod()
    {
        return period;
    }

    private Period createPeriod() throws AdapterException
    {
        RelativePeriod relativePeriod = null;

        try
        {
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(activity.getRelativePeriod(), "relativePeriod", ConfigFile.NONE);
        }
        catch (Exception e)
        {
            throw new AdapterException(e.getMessage(), e);
        }

        // The relative period is anchored at the time0 given to the constructor, so the same
        // configuration yields different periods for different time0 values.
        return relativePeriod.getPeriod(time0);
    }

    public long[] getTimes()
    {
        // Computes a new array on each call from the stored time step and period.
        return timeStep.createTimesArray(period);
    }

    public RunActivity getPreActivity()
    {
        return preRunActivity;
    }

    public RunActivity getPostActivity()
    {
        return postRunActivity;
    }

    public DateFormat getDateFormat()
    {
        return dateFormat;
    }

    /**
     * Inner, non-static class so isMapStackFile can read the outer MAPSTACKFILE constant.
     */
    protected class PiFileOutputFile
    {
        private int xmlFileType;
        private String fileName;
        private File xmlFileName;
        private String parameterId;
        private String locationId;
        private PiGridFileType fileType;

        public PiFileOutputFile(int xmlFileType, File xmlFileName, PiGridFileType fileType, String fileName, String parameterId, String locationId)
        {
            this.xmlFileType = xmlFileType;
            this.xmlFileName = xmlFileName;
            this.fileName = fileName;
            this.fileType = fileType;
            this.parameterId = parameterId;
            this.locationId = locationId;
        }

        public String getFileName()
        {
            return  fileName;
        }

        public File getXmlFileName()
        {
            return xmlFileName;
        }

        public String getParameterId()
        {
            return parameterId;
        }

        public String getLocationId()
        {
            return locationId;
        }

        public boolean isMapStackFile()
        {
            return xmlFileType == MAPSTACKFILE;
        }

        public PiGridFileType getFileType()
        {
            return fileType;
        }
    }

    /**
     * Builds a RunActivity from a Castor execute activity. Relative arguments naming an existing
     * file are replaced by their canonical path; absolute paths and anything that is not an
     * existing file pass through unchanged. Example: baseDir /run/work, argument "in/a.txt"
     * existing there becomes /run/work/in/a.txt, while "-v" stays "-v". Returns null when the
     * command names neither an executable nor a class.
     */
    public RunActivity readExecuteActivity(File baseDir, File workingDir, ExecuteActivityComplexType executeActivityComplexType) throws AdapterException
    {
        // read arguments.
        ArrayList arguments = new ArrayList();
        if(executeActivityComplexType.getArguments() != null)
        {
            for (Enumeration enumeration = executeActivityComplexType.getArguments().enumerateArgument(); enumeration.hasMoreElements();)
            {
                String argument = (String)enumeration.nextElement();
                // if it is a relative path to an existing file, take its canonical path
                File file = new File(argument);
                if (!file.isAbsolute())
                {
                    file =  new File(baseDir, argument);
                    if (file.isFile())
                    {
                        try
                        {
                            argument = file.getCanonicalPath();
                        }
                        catch (IOException e)
                        {
                            // Unlike the other wrappers here, the IOException cause is not
                            // attached.
                            throw new AdapterException(e.getMessage());
                        }
                    }
                }
                arguments.add(argument);
            }
        }

        // read environmentVariables
        ArrayList environmentVariables = new ArrayList();
        if(executeActivityComplexType.getEnvironmentVariables() != null)
        {
            for (Enumeration enumeration = executeActivityComplexType.getEnvironmentVariables().enumerateEnvironmentVariable(); enumeration.hasMoreElements();)
            {
                EnvironmentVariableComplexType environmentVariableComplexType = (EnvironmentVariableComplexType)enumeration.nextElement();
                // Each variable is passed on as a single name=value string.
                environmentVariables.add(environmentVariableComplexType.getName() + "=" + environmentVariableComplexType.getValue());
            }
        }

        // set timeout
        long timeOut;
        try
        {
            // Any parse failure of the timeout is rewrapped as AdapterException with its cause.
            timeOut = CastorUtils.parseNonNegativeInt(executeActivityComplexType.getTimeOut(), 1000000, "timeOut", ConfigFile.NONE);
        }
        catch (Exception e)
        {
            throw new AdapterException(e.getMessage(), e);
        }

        RunActivity runActivity = null;

        // An executable takes precedence over a class name; it is resolved and canonicalised first
        // and must exist, otherwise construction fails.
        if (executeActivityComplexType.getCommand().getExecutable() != null)
        {
            File executable = makeAbsoluteFile(baseDir, executeActivityComplexType.getCommand().getExecutable());
            if (!executable.exists())
                 throw new AdapterException(" Module " + executable.getAbsolutePath() + " not found ");

            runActivity = new RunActivity(executable, workingDir, arguments, environmentVariables, timeOut);
        }
        else if (executeActivityComplexType.getCommand().getCommandComplexTypeSequence() != null)
        {
            String className = executeActivityComplexType.getCommand().getCommandComplexTypeSequence().getClassName();
            runActivity = new RunActivity(className, workingDir, arguments, environmentVariables, timeOut);
        }

        return runActivity;
    }

    /**
     * Relative names resolve against baseDir, then canonicalisation removes "." and ".." parts.
     * Example: baseDir /run/work and "../bin/tool" give /run/bin/tool. The file is not required to
     * exist here.
     */
    public File makeAbsoluteFile(File baseDir, String relativeFileName) throws AdapterException
    {
        File file = new File(relativeFileName);
        if (!file.isAbsolute())
            file = new File(baseDir, relativeFileName);

        try
        {
            file = file.getCanonicalFile();
        }
        catch (IOException ex)
        {
           throw new AdapterException(" Problem getting file " + file.getAbsolutePath());
        }

        return file;
    }

    @Override
    public File getDiagnosticsFile()
    {
        return diagnosticsFile;
    }

    @Override
    public int getDebugLevel()
    {
        // Debug level is fixed at 0 in this configuration.
        return 0;
    }

    /**
     * Describes one command to run: the File constructor sets only executable, the String
     * constructor only className, which is what isExecutable and isJavaClass test. The process
     * handle is left for the caller to attach once the command has been started.
     */
    public class RunActivity
    {
        private ArrayList arguments;
        private ArrayList environmentVariables;
        private File executable = null;
        private String className = null;
        private File workingDir;
        /**
         * Empty until setProcessHandle is called; getProcessHandle returns null before that.
         */
        private Process processHandle;
        private long timeOut;

        public RunActivity(File executable, File workingDir, ArrayList arguments, ArrayList environmentVariables, long timeOut)
        {
            this.arguments = arguments;
            this.environmentVariables = environmentVariables;
            this.executable = executable;
            this.workingDir = workingDir;
            this.timeOut = timeOut;
        }

        public RunActivity(String className, File workingDir, ArrayList arguments, ArrayList environmentVariables, long timeOut)
        {
            this.arguments = arguments;
            this.environmentVariables = environmentVariables;
            this.className = className;
            this.workingDir = workingDir;
            this.timeOut = timeOut;
        }

        public boolean isExecutable()
        {
            // True only when the File constructor was used with a non-null executable.
            return executable != null && className == null;
        }

        public boolean isJavaClass()
        {
            // True only when the String constructor was used with a non-null class name.
            return executable == null && className != null;
        }

        public File getWorkingDir()
        {
            return workingDir;
        }

        public ArrayList getArguments()
        {
            return arguments;
        }

        /**
         * Replaces the whole argument list, including any canonical paths built by
         * readExecuteActivity.
         */
        public void setArguments(ArrayList arguments)
        {
            this.arguments = arguments;
        }

        public ArrayList getEnvironmentVariables()
        {
            return environmentVariables;
        }

        public File getExecutable()
        {
            return executable;
        }

        public String getClassName()
        {
            return className;
        }

        public void setProcessHandle(Process processHandle)
        {
            this.processHandle = processHandle;
        }

        public Process getProcessHandle()
        {
            return processHandle;
        }

        public long getTimeOut()
        {
            // The value as parsed from the configuration, with no unit conversion applied here.
            return this.timeOut;
        }
    }
}
