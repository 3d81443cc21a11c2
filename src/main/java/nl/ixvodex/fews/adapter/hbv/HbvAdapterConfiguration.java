/*
 * Reads the HBV adapter's XML configuration with Castor into an HbvModelComplexType and turns it
 * into resolved directories, input and output files, flags and action names, which the getters
 * then expose. The three-argument constructor does all of this in one fixed order: unmarshal, then
 * directories, variables, model directories, adapter files, model files and action specifications.
 * The order matters because later steps read fields set by earlier ones: adapterDir is the base
 * for adapter files, modelDistrictDir for model files, and initModelFiles checks damCheck from
 * initVariables and damFlowXmlFile from initAdapterFiles. A missing required directory or file
 * stops construction with an AdapterException, and an "ask" setting can open a blocking Swing
 * dialog.
 */
package nl.ixvodex.fews.adapter.hbv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.castor.HbvActionSpecificationsComplexType;
import nl.ixvodex.fews.castor.HbvAdapterFilesComplexType;
import nl.ixvodex.fews.castor.HbvFolderNamesComplexType;
import nl.ixvodex.fews.castor.HbvModelComplexType;
import nl.ixvodex.fews.castor.HbvModelDirectoriesCompexType;
import nl.ixvodex.fews.castor.HbvModelFilesComplexType;
import nl.ixvodex.fews.castor.HbvVariablesComplexType;
import nl.ixvodex.fews.castor.types.HbvActionSpecificationEnumStringType;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FileUtils;

import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/*
 *The HBVAdapterConfiguration initializes the entire input to the adapter.
 * This class parses the configuration xml file and does the reading of input
 * files to the adapter. All the input to the adapter is given through this
 * configuration xml file.
 */

public class HbvAdapterConfiguration extends ModuleAdapterConfiguration
{
	/**
	 * Absolute form of the constructor's root directory; adapterDir is resolved under it, and so
	 * are the state read and write locations.
	 */
	private File rootDir;
	private File adapterDir;
	/**
	 * Set by initModelDirectories; modelDistrictDir starts as the optional constructor override
	 * and afterwards is the base for the model-side files built in initModelFiles.
	 */
	private File modelKeyDir, modelDistrictDir;
    private File stateDir;
    /**
     * The three flags below are filled by initVariables, and all stay false when the configuration
     * has no variables element.
     */
    private boolean automaticCorrectionEnabled = false;
    private boolean damCheck = false;
    /**
     * True only when automaticCorrection is set to ask, whatever the user answers in the dialog.
     */
    private boolean update = false;
    private File inputXmlFile = null;
    private File outputXmlFile = null;
    /**
     * Left false unless the adapterFiles element sets the binary output flag explicitly.
     */
    private boolean outputFileAsBinary = false;
    private File damFlowFile = null;
    private File ptqKeyAdapterFile = null, resKeyAdapterFile = null ;
    private File initializationAdapterFile;
    private File infoAdapterFile=null , ptqwAdapterFile=null , seqAdapterFile=null ;
    private File damFlowXmlFile = null, damKeyAdapterFile = null;
    /**
     * Model-side files named in the modelFiles element and placed under modelDistrictDir, except
     * the initialization file; none of them is checked for existence.
     */
    private File ptqKeyFile, resKeyFile, ptqDatFile, resDatFile, infoParFile = null, damKeyFile = null,ptqwKeyFile, seqParFile = null, ptqParFile, resParFile, initializationFile = null;
    private File logFile = null;
    /**
     * Read and write locations taken from the first state location of the state descriptor XML and
     * resolved against rootDir; null when no state file is configured.
     */
    private File readStateFile=null;
    private File writeStateFile=null;
    /**
     * Defaults to true and changes only when the modelFiles element sets the delete flag
     * explicitly.
     */
    private boolean isDeleteDosptqFile = true;
    private String description;
    private File diagnosticsFile = null;
    private HbvModelComplexType hbvModelComplexType;
    private File stateXMLFile;
    /**
     * Action names stored as the string forms of the configured enum values, so the action methods
     * can test membership with contains; the list is created only by the three-argument
     * constructor.
     */
    ArrayList actionSpecs;
    /**
     * True when the caller passed a district directory name, which then takes the place of the
     * model root directory from the configuration.
     */
    private boolean isModelDistrictDirAsArgument; 

    /**
     * Sets only the district defaults and parses nothing, so every other field keeps its initial
     * value; the three-argument constructor calls this first.
     */
    public HbvAdapterConfiguration()
    {
    	modelDistrictDir = null;
    	isModelDistrictDirAsArgument = false;
    }
    
    /**
     * Validates the arguments, applies the optional district directory, then reads and resolves
     * the whole configuration; a required directory or file that is missing ends construction with
     * an AdapterException.
     */
    public HbvAdapterConfiguration(File rootDir, File configFile,String modelDistrictDirName) throws AdapterException
    {
    	this();
        // A null argument raises the unchecked IllegalArgumentException, while a root directory
        // that does not exist raises the checked AdapterException.
        if (rootDir == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (configFile == null)
            throw new IllegalArgumentException("Argument configurationFile missing");

        if (!rootDir.exists())
            throw new AdapterException("Root directory does not exist" + rootDir.getPath());
        else
            this.rootDir = rootDir.getAbsoluteFile();
        if(modelDistrictDirName!=null)
        {
        	// Resolved against rootDir with FileUtils.getAbsoluteFile; initModelDirectories then
        	// uses this directory as the model root instead of the configured one.
        	modelDistrictDir = FileUtils.getAbsoluteFile(rootDir,modelDistrictDirName);
        	isModelDistrictDirAsArgument = true;
        }
        hbvModelComplexType = null;
        actionSpecs = new ArrayList();

        this.unmarshal(configFile);

        this.initDirectories();
        this.initVariables();
        this.initModelDirectories();
        this.initAdapterFiles();
        this.initModelFiles();
        this.initActionSpecifications();
    }

    /**
     * Parses the file into hbvModelComplexType and copies its description; any failure, whether
     * I/O or a Castor mapping or validation error, is rethrown as an AdapterException with the
     * same message. A null file leaves the model unset, though the constructor never passes null.
     */
    private void unmarshal(File configurationFile) throws AdapterException
    {
        if (configurationFile == null)
            return;
        try
        {
            try (Reader reader = new BufferedReader(new FileReader(configurationFile)))
            {
                Unmarshaller unmarshaller = new Unmarshaller(HbvModelComplexType.class);
                InputSource is = new InputSource(reader);
                // Giving the source its system ID lets relative references inside the XML resolve
                // against the configuration file's location.
                is.setSystemId(configurationFile.toString());
                hbvModelComplexType = (HbvModelComplexType) unmarshaller.unmarshal(is);
                description = hbvModelComplexType.getDescription();
            }
        } catch (Exception e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    /**
     * Resolves the adapter directory named in the directories element against rootDir and requires
     * it to exist, since the adapter files are looked up under it.
     */
    private void initDirectories() throws AdapterException
    {
        HbvFolderNamesComplexType directories = hbvModelComplexType.getDirectories();
        adapterDir = new File(rootDir, directories.getAdapterDir());
        if (!adapterDir.exists())
        {
            throw new AdapterException("Module directory does not exist" + adapterDir.getPath());
        }
    }

    /**
     * Picks the model district, key and state directories. All three start as the constructor's
     * district directory when one was passed, otherwise as rootDir, and keep that value without
     * any existence check when the configuration has no model directories element.
     */
    private void initModelDirectories() throws AdapterException
    {
    	if(isModelDistrictDirAsArgument)
    	{
    		modelKeyDir = modelDistrictDir;
    		stateDir = modelDistrictDir;
    	}
    	else
    		modelKeyDir = modelDistrictDir = stateDir = rootDir;

        HbvModelDirectoriesCompexType modelDirectories = hbvModelComplexType.getDirectories().getModelDirectories();
        if (modelDirectories == null)
            return;

        // Without the constructor override, a configured model root replaces modelDistrictDir; it
        // is made with new File alone, so a relative name resolves against the process working
        // directory rather than rootDir.
        File modelRootDir = modelDistrictDir;
        if(!isModelDistrictDirAsArgument)
        {
	        if (modelDirectories.getRootDir() != null)
	            modelRootDir = new File(modelDirectories.getRootDir());
	        if (!modelRootDir.exists())
	            throw new AdapterException("Model root directory does not exist" + modelRootDir.getPath());
	        else
	            modelDistrictDir = modelRootDir;
        }
        // District, key and state subdirectories are each resolved under modelRootDir and fall
        // back to modelRootDir itself when not configured. Example: root m and district d with no
        // key or state names give district m/d, key m and state m; with the override x under
        // rootDir r, the district becomes r/x/d.
        if (modelDirectories.getDistrictDir() != null)
            modelDistrictDir = new File(modelRootDir, modelDirectories.getDistrictDir());
        if (!modelDistrictDir.exists())
            throw new AdapterException("Model District directory does not exist" + modelDistrictDir.getPath());

        modelKeyDir = modelRootDir;
        if (modelDirectories.getKeyDir() != null)
            modelKeyDir = new File(modelRootDir, modelDirectories.getKeyDir());
        if (!modelKeyDir.exists())
            throw new AdapterException("Model Key directory does not exist" + modelKeyDir.getPath());

        stateDir = modelRootDir;
        if (modelDirectories.getStateDir() != null)
            stateDir = new File(modelRootDir, modelDirectories.getStateDir());
        if (!stateDir.exists())
            throw new AdapterException("Model State directory does not exist" + stateDir.getPath());
    }

    /**
     * Resolves each file named in the adapterFiles element against adapterDir and checks that the
     * inputs exist; input and output names come without an extension and get .xml and .key
     * appended, so input name ts requires ts.xml and ts.key.
     */
    private void initAdapterFiles() throws AdapterException
    {
        HbvAdapterFilesComplexType adapterFiles = hbvModelComplexType.getAdapterfiles();
        //getStateFile
        if (adapterFiles.getStateFile() != null)
        {
            File stateXMLFile = new File(adapterDir, adapterFiles.getStateFile());
            if (!stateXMLFile.exists())
                throw new AdapterException("State XML File does not exist" + stateXMLFile.getPath());
            else
                //this will map path in stateXMLFile to readStateFile, writeStateFile
            	readStateXmlFile(stateXMLFile);
        }
        if (adapterFiles.getInputFile() != null)
        {
            inputXmlFile = new File(adapterDir, adapterFiles.getInputFile() + ".xml");
            if (!inputXmlFile.exists()) throw new AdapterException("TimeSeries Input File does not exist" + inputXmlFile.getPath());
            ptqKeyAdapterFile = new File(adapterDir, adapterFiles.getInputFile() + ".key");
            if (!ptqKeyAdapterFile.exists()) throw new AdapterException("PTQ Key File does not exist" + ptqKeyAdapterFile.getPath());

        }

        if (adapterFiles.getOutputFile() != null)
        {
            outputXmlFile = new File(adapterDir, adapterFiles.getOutputFile() + ".xml");
            // A leftover output XML is deleted before the run; only its companion key file has to
            // exist.
            if (outputXmlFile.exists()) outputXmlFile.delete();
            resKeyAdapterFile = new File(adapterDir, adapterFiles.getOutputFile() + ".key");
            if (!resKeyAdapterFile.exists()) throw new AdapterException("RES Key File does not exist" + resKeyAdapterFile.getPath());

            if(adapterFiles.hasOutputFileAsBinary()){
            	outputFileAsBinary = adapterFiles.getOutputFileAsBinary();
            	
            }

        }

        if (adapterFiles.getDamFlowFile() != null)
        {
            damFlowXmlFile = new File(adapterDir, adapterFiles.getDamFlowFile() + ".xml");
            if (!damFlowXmlFile.exists()) throw new AdapterException("TimeSeries Input File For DamFlow does not exist" + damFlowXmlFile.getPath());
        }

        initializationAdapterFile = null;
        if (adapterFiles.getHbvInitializationFile() != null)
        {
            initializationAdapterFile = new File(adapterDir, adapterFiles.getHbvInitializationFile());
            if (!initializationAdapterFile.exists()) throw new AdapterException("Initialization File does not exist" + initializationAdapterFile.getPath());
        }

        if (adapterFiles.getDiagnosticFile() != null)
        {
            diagnosticsFile = new File(adapterDir, adapterFiles.getDiagnosticFile());
        }

        // Info, ptqw and seq files must all exist when the properties element is present; the dam
        // key file is required only when a dam flow file is also configured under adapterFiles.
        if (adapterFiles.getPropertiesFile() != null)
        {
            infoAdapterFile = new File(adapterDir, adapterFiles.getPropertiesFile().getInfoFile() );
            if (!infoAdapterFile.exists()) throw new AdapterException("Info File does not exist" + infoAdapterFile.getPath());
            ptqwAdapterFile = new File(adapterDir, adapterFiles.getPropertiesFile().getPtqwFile());
            if (!ptqwAdapterFile.exists()) throw new AdapterException("Ptwq File does not exist" + ptqwAdapterFile.getPath());

            seqAdapterFile = new File(adapterDir, adapterFiles.getPropertiesFile().getSeqFile());
            if (!seqAdapterFile.exists()) throw new AdapterException("Seq  File does not exist" + seqAdapterFile.getPath());
            if ((adapterFiles.getDamFlowFile() != null))
            {
            	if(adapterFiles.getPropertiesFile().getDamFile() == null)
            		throw new AdapterException("dam Key File should be defined under adapterFiles/propertiesFiles in configuration");
                damKeyAdapterFile = new File(adapterDir, adapterFiles.getPropertiesFile().getDamFile() );
                if (!damKeyAdapterFile.exists()) throw new AdapterException("dam key file does not exist" + damKeyAdapterFile.getPath());
            }
        }
        // Records the same state descriptor path as the local variable above, which shadows this
        // field inside that earlier block.
        this.stateXMLFile = null;
        if (adapterFiles.getStateFile() != null)
        {
            this.stateXMLFile = new File(adapterDir, adapterFiles.getStateFile());
        }
    }

    /**
     * Opens the PI state descriptor, takes only its first state location and resolves both the
     * read and write paths against rootDir. The finally block closes the reader whether or not
     * reading succeeds, and I/O failures are rethrown as an AdapterException.
     */
    private void readStateXmlFile(final File stateXMLFile) throws AdapterException
    {
        try
        {
            PiStateDescriptorReader piStateDescriptorReader = new PiStateDescriptorReader(stateXMLFile);
            try
            {
                StateLocation stateLocation = (StateLocation) piStateDescriptorReader.getStateLocations().get(0);
                readStateFile = FileUtils.getAbsoluteFile(rootDir, stateLocation.getReadLocation());
                writeStateFile = FileUtils.getAbsoluteFile(rootDir, stateLocation.getWriteLocation());
            } 
            finally
            {
                piStateDescriptorReader.close();
            }
        } 
        catch (IOException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    /**
     * Builds the model file paths under modelDistrictDir; each base name gets fixed extensions, so
     * ptq file name p gives p.key, p.par and p.dat. It relies on initAdapterFiles and
     * initVariables having run, since it checks damFlowXmlFile and damCheck.
     */
    private void initModelFiles() throws AdapterException
    
    {
        HbvModelFilesComplexType modelFiles = hbvModelComplexType.getModelFiles();

        if (modelFiles.getHbvInitializationFile() != null)
        {
            // Created from the configured name alone, so a relative name is resolved against the
            // working directory, not the district directory.
            initializationFile = new File(modelFiles.getHbvInitializationFile());
        }
        /*the existence of ptqKeyFile, resKeyFile, ptqDatFile and resDatFile is not checked,
        just assign the complete path*/
        ptqKeyFile = new File(modelDistrictDir, modelFiles.getPtqFile() + ".key");
        ptqParFile = new File(modelDistrictDir, modelFiles.getPtqFile() + ".par");
        ptqDatFile = new File(modelDistrictDir, modelFiles.getPtqFile() + ".dat");
        resKeyFile = new File(modelDistrictDir, modelFiles.getResFile() + ".key");
        resParFile = new File(modelDistrictDir, modelFiles.getResFile() + ".par");
        resDatFile = new File(modelDistrictDir, modelFiles.getResFile() + ".dat");
        if(modelFiles.getDamFlowFile() != null)
        damFlowFile = new File(modelDistrictDir, modelFiles.getDamFlowFile() + ".dat");
        // An XML dam flow input under adapterFiles needs a matching model dam flow file name here.
        if(damFlowXmlFile != null && damFlowFile == null)
        	throw new AdapterException("Dam Flow File name should be given in configuration; since XML DamFlow file is given under AdapterFiles");
        if (modelFiles.getLogFile() != null)
        {
            logFile = new File(modelDistrictDir, modelFiles.getLogFile());
        }
        if (modelFiles.getPropertiesFile() != null)
        {
            infoParFile = new File(modelDistrictDir, modelFiles.getPropertiesFile().getInfoFile());
            ptqwKeyFile = new File(modelDistrictDir, modelFiles.getPropertiesFile().getPtqwFile());
            seqParFile = new File(modelDistrictDir, modelFiles.getPropertiesFile().getSeqFile());
            // Without a dam key file name this step fails when the dam check is on or a dam flow
            // file is configured; otherwise damKeyFile stays null.
            if (modelFiles.getPropertiesFile().getDamFile() != null)
                damKeyFile = new File(modelDistrictDir, modelFiles.getPropertiesFile().getDamFile());
            else
                //if dam check option is selected
                if (damCheck)
                    throw new AdapterException("Dam Key File name should be given in configuration; since Dam option is selected");
                //if dam flow file is given under modelfiles
                else if(damFlowFile != null)
                	throw new AdapterException("Dam Key File name should be given in configuration; since Dam Flow File is mentioned as an option.");
        }
        if (modelFiles.hasDeleteDosptqFile()) isDeleteDosptqFile = modelFiles.getDeleteDosptqFile();
    }

    /**
     * Reads damcheck and automaticCorrection, each of which may be true, ask, or any other value
     * taken as false. Ask opens a modal yes/no dialog over the application's main window and
     * blocks construction until the user answers.
     */
    private void initVariables()
    {
        HbvVariablesComplexType variables = hbvModelComplexType.getVariables();
        if (variables == null) return;
        String damCheck = variables.getDamcheck().toString();
        this.damCheck = false;
        if (damCheck.equalsIgnoreCase("true"))
            this.damCheck = true;
        else if (damCheck.equalsIgnoreCase("ask"))
        {
            int option = JOptionPane.showConfirmDialog(App.getMainWindow(), "Use user defined discharges?", " HBV Model Adapter", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
                this.damCheck = true;
        }
        // Outcomes: true gives enabled without update, ask gives update with enabled set by the
        // answer, and any other value leaves both false.
        String automaticCorrection = variables.getAutomaticCorrection().toString();
        this.automaticCorrectionEnabled = false;
        this.update = false;
        if (automaticCorrection.equalsIgnoreCase("true"))
            this.automaticCorrectionEnabled = true;
        else
        {
            if (automaticCorrection.equalsIgnoreCase("ask"))
            {
                update = true;
                int option = JOptionPane.showConfirmDialog(App.getMainWindow(), "Enable auto correction?", " HBV Model Adapter", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION)
                    this.automaticCorrectionEnabled = true;
            }
        }
    }

    /**
     * Copies the string form of each configured action into actionSpecs; without an actionSpec
     * element the list stays empty and the action methods return false.
     */
    private void initActionSpecifications()
    {
        HbvActionSpecificationsComplexType actionSpecsComplexType = hbvModelComplexType.getActionSpec();
        if (actionSpecsComplexType == null) return;
        HbvActionSpecificationEnumStringType[] actions = actionSpecsComplexType.getAction();
        for (int iAction = 0; iAction < actions.length; iAction++)
        {
            actionSpecs.add(actions[iAction].toString());
        }
    }

    public File getRootDir()
    {
        return rootDir;  
    }

    public String getDescription()
    {
        return description;
    }

    public File getAdapterDir()
    { 
        return adapterDir;
    }

    public File getReadStateFile()
    {
        return readStateFile;
    }

    public File getWriteStateFile()
    {
        return writeStateFile;
    }

    public File getModelKeyDir()
    {
        return modelKeyDir;
    }

    public File getModelDistrictDir()
    {
        return modelDistrictDir;
    }

    public File getInitializationFile()
    {
        return initializationFile;
    }

    public File getPtqKeyFile()
    {
        return ptqKeyFile;
    }

    public File getResKeyFile()
    {
        return resKeyFile;
    }

    public File getPtqKeyAdapterFile()
    {
        return ptqKeyAdapterFile;
    }

    public File getResKeyAdapterFile()
    {
        return resKeyAdapterFile;
    }
    
    public File getDamKeyAdapterFile()
    {
        return damKeyAdapterFile;
    }

    public File getPtqDatFile()
    {
        return ptqDatFile;
    }

    public File getResDatFile()
    {
        return resDatFile;
    }

    public File getInitializationAdapterFile()
    {
        return initializationAdapterFile;
    }

    public File getSeqParFile()
    {
        return seqParFile;
    }

    public File getInfoAdapterFile()
    {
        return infoAdapterFile;
    }

    public File getPtqwAdapterFile()
    {
        return ptqwAdapterFile;
    }

    public File getSeqAdapterFile()
    {
        return seqAdapterFile;
    }

    public File getInfoParFile()
    {
        return infoParFile;
    }

    public File getDamKeyFile()
    {
        return damKeyFile;
    }

    public File getPtqwKeyFile()
    {
        return ptqwKeyFile;
    }

    public File getInputXmlFile()
    {
        return inputXmlFile;
    }

    public File getOutputXmlFile()
    {
        return outputXmlFile;
    }

    public File getDamFlowFile()
    {
        return damFlowFile;
    }

    public File getDamFlowXmlFile()
    {
        return damFlowXmlFile;
    }

    public boolean isOutputFileAsBinary(){
    	return outputFileAsBinary;
    }
    
    public File getPtqParFile()
    {
        return ptqParFile;
    }

    public File getResParFile()
    {
        return resParFile;
    }

    public boolean isUpdate()
    {
        return update;
    }

    public boolean isAutomaticCorrectionEnabled()
    {
        return automaticCorrectionEnabled;
    }

    public boolean isDamCheck()
    {
        return damCheck;
    }

    public File getLogFile()
    {
        return logFile;
    }

    public boolean isDeleteDosptqFile()
    {
        return isDeleteDosptqFile;
    }

    @Override
    public File getDiagnosticsFile()
    {
        return diagnosticsFile;
    }

    /**
     * Fixed at zero, independent of the configuration.
     */
    @Override
    public int getDebugLevel()
    {
        return 0;
    }

    /**
     * True when AUTOCORRECTSTATETIMES was among the configured actions; the test compares string
     * forms, matching how initActionSpecifications stored them.
     */
    public boolean actionAutoCorrectStateTimes()
    {
        return actionSpecs.contains((HbvActionSpecificationEnumStringType.AUTOCORRECTSTATETIMES).toString());
    }

    public boolean actionNoStateFileUpdate()
    {
        return actionSpecs.contains((HbvActionSpecificationEnumStringType.NOSTATEFILEUPDATE).toString());
    }

    public boolean actionNoStateFileCopy()
    {
        return actionSpecs.contains((HbvActionSpecificationEnumStringType.NOSTATEFILECOPY).toString());
    }

    public File getStateXMLFile()
    {
        return stateXMLFile;
    }
}
