package nl.ixvodex.overtopping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType;
import nl.ixvodex.fews.castor.OvertoppingDataCoefficientMappingsComplexType;
import nl.ixvodex.fews.castor.OvertoppingFileComplexType;
import nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType;
import nl.ixvodex.fews.castor.OvertoppingFileDataMappingsComplexType;
import nl.ixvodex.fews.castor.OvertoppingGeneralComplexType;
import nl.ixvodex.fews.castor.OvertoppingModuleComplexType;
import nl.ixvodex.util.TextUtils;

import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * It imports a castor configuration XML and holds a reference to all the information
 * in the overtopping module configuration file
 */
public class OvertoppingModuleConfiguration {

    // instance variables
    private File rootDir;
    private OvertoppingGeneralComplexType general;
    private String overtoppingMethod;
    private File inputDir;
    private File outputDir;
    private File lookupDataDir;
    private File diagnosticsFile;
    private OvertoppingModuleComplexType overtoppingModule;
    private HashMap mappingHashMap;
    private HashMap coefficientHashMap;
    private ArrayList inputFileList;
    private ArrayList outputFileList;

    /**
     * Data type codes in the castor data type numbering, which is the same numbering getDataType()
     * of a mapping returns.
     */
    public static final int INTVALUE = 3;
    public static final int FLOATVALUE = 8;
    public static final int STRINGVALUE = 0;// see documentation of castor class VariableDataTypeComplexType


    /**
     * debug level read from the general section of the configuration
     */
    private int debugLevel;

    /**
     * The whole configuration is built here in one pass. Null arguments raise
     * IllegalArgumentException. A missing directory, an unknown mapping id or unreadable XML
     * raises OvertoppingModuleException, so no half-built instance is ever returned.
     */
    public OvertoppingModuleConfiguration(File rootDirectory, File configurationFile) throws OvertoppingModuleException
    {
        if (rootDirectory == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (configurationFile == null)
            throw new IllegalArgumentException("Argument configurationFile missing");
        // Only existence is checked here; a plain file passed as root is not rejected at this
        // point.
        if (!rootDirectory.exists())
            throw new OvertoppingModuleException("Root directory does not exist"
                    + rootDirectory.getPath());

        // Made absolute once, so every directory derived below resolves against the same fixed
        // path.
        this.rootDir = rootDirectory.getAbsoluteFile();
        overtoppingModule = null;
        // The order of these steps matters. initDirectories reads the overtoppingModule set by
        // unmarshal. Both file lists look up ids in mappingHashMap and coefficientHashMap, so
        // those two maps must be filled first.
        unmarshal(configurationFile);
        initDirectories();
        mappingHashMap = readMappings();
        coefficientHashMap = readCoefficients();
        inputFileList = readInputFileList();
        outputFileList = readOutputFileList();
    }

    /**
     * Unmarshals castor XML
     */
    private void unmarshal(File configurationFile) throws OvertoppingModuleException
    {

        if (configurationFile == null)
            return;
        try
        {
            // The reader is closed in the finally block even when unmarshalling throws.
            BufferedReader reader = new BufferedReader(new FileReader(configurationFile));
            try
            {
                Unmarshaller unmarshaller = new Unmarshaller(OvertoppingModuleComplexType.class);
                InputSource source = new InputSource(reader);
                // The system id gives the parser a location to report in errors and to resolve
                // relative references against.
                source.setSystemId(configurationFile.toString());
                overtoppingModule = (OvertoppingModuleComplexType) unmarshaller.unmarshal(source);
                overtoppingMethod = overtoppingModule.getOvertoppingMethod().toString(); // string of overtopping method
            } finally
            {
                reader.close();
            }

        } catch (Exception e)
        {
            // Every failure, including a missing file or malformed XML, is rethrown with its
            // message and the original as cause.
            throw new OvertoppingModuleException(e.getMessage(), e);
        }
    }

    /**
     * initialize the input, output and data directories that are used by the module
     *
     * @throws OvertoppingModuleException if one of the directories does not exist
     */
    private void initDirectories() throws OvertoppingModuleException
    {
        general = overtoppingModule.getGeneral();
        // The diagnostics file is only resolved against the root; unlike the directories it is not
        // required to exist.
        diagnosticsFile = new File(rootDir, general.getDiagnosticFile());
        debugLevel = general.getDebugLevel();
        inputDir = new File(rootDir, general.getInputDir());
        if (!inputDir.exists())
        {
            throw new OvertoppingModuleException("Input directory does not exist " + inputDir.getPath());
        }
        outputDir = new File(rootDir, general.getOutputDir());
        if (!outputDir.exists())
        {
            throw new OvertoppingModuleException("Output directory does not exist " + outputDir.getPath());
        }

        // Without a configured lookup data set directory, lookup files come from the input
        // directory. The existence check below applies to whichever directory was chosen.
        lookupDataDir = inputDir;
        if (general.getLookupDataSetDir() != null)
        {
            lookupDataDir = new File(rootDir, general.getLookupDataSetDir());
        }

        if (!lookupDataDir.exists())
        {
            throw new OvertoppingModuleException("lookup data directory does not exist " + lookupDataDir.getPath());
        }


    }

    /**
     * read the mapping for Input and Output files
     * The following columns for each mapping are determined
     * Id , mappedVariableId, column, dataType, and isAscendingOrder and add to the mapping hash table
     *
     * @return map of mapping id to list of variable mappings
     */
    public HashMap readMappings()
    {
        // The count is only the initial capacity. When an id is defined twice, put keeps the later
        // list.
        HashMap map = new HashMap(overtoppingModule.getMappingsCount());
        OvertoppingFileDataMappingsComplexType mapping;

        OvertoppingFileDataMappingComplexType variableMapping;
        for (Enumeration enumeration = overtoppingModule.enumerateMappings();
             enumeration.hasMoreElements();)
        {
            mapping = (OvertoppingFileDataMappingsComplexType) enumeration.nextElement();

            String id = mapping.getId();

            // The list keeps the configuration order. That order becomes the index order of the
            // arrays returned by OvertoppingModuleFile.
            ArrayList variableList = new ArrayList();
            // add the Variable to the Property list
            for (Enumeration enumVariable = mapping.enumerateMapping();
                 enumVariable.hasMoreElements();)
            {
                variableMapping = (OvertoppingFileDataMappingComplexType) enumVariable.nextElement();
                variableList.add(new OvertoppingModuleVariableMapping(variableMapping));
            }

            map.put(id, variableList);
        }

        return map;
    }

    /**
     * read the Coefficients for Input and Output files
     * The following columns for each mapping are determined
     * mappedVariableId, dataype  and value and add to the coefficient hash table
     *
     * @return map of coefficient mapping id to list of coefficient mappings
     */
    private HashMap readCoefficients()
    {
        // The count is only the initial capacity; a duplicated coefficient id keeps the later
        // list.
        HashMap map = new HashMap(overtoppingModule.getCoefficientsCount());
        OvertoppingDataCoefficientMappingsComplexType coefficient;

        OvertoppingDataCoefficientComplexType coeffMapping;
        for (Enumeration enumeration = overtoppingModule.enumerateCoefficients();
             enumeration.hasMoreElements();)
        {
            coefficient = (OvertoppingDataCoefficientMappingsComplexType) enumeration.nextElement();

            String id = coefficient.getId();

            ArrayList variableList = new ArrayList();
            // add the Variable to the Property list
            for (Enumeration enumVariable = coefficient.enumerateCoefficient();
                 enumVariable.hasMoreElements();)
            {
                coeffMapping = (OvertoppingDataCoefficientComplexType) enumVariable.nextElement();
                variableList.add(new OvertoppingModuleVariableMapping(coeffMapping));
            }

            map.put(id, variableList);
        }
        return map;
    }

    /**
     * Construct an array list of input files. For each input file the following properties are determined
     * * Id ( for FEWS this is equal to the filename) * Filename * FileType (Variable, lookup, data ) *
     * The a reference to the variable mappings and coefficient mappings are included within the returned object
     *
     * @return list of input files
     */
    public ArrayList readInputFileList() throws OvertoppingModuleException
    {
        ArrayList inputFileList = new ArrayList();

        OvertoppingFileComplexType inputFile;
        OvertoppingModuleFile inFile;
        for (Enumeration enumeration = overtoppingModule.enumerateInput();
             enumeration.hasMoreElements();)
        {
            inputFile = (OvertoppingFileComplexType) enumeration.nextElement();
            inFile = new OvertoppingModuleFile(inputFile);

            File file;
            // variable files are read from the input directory, all others from the lookup data directory
            if (inFile.getFileType() == 0)
            {
                file = new File(inputDir, inFile.getFileName());
            } else
            {
                file = new File(lookupDataDir, inFile.getFileName());
            }
            inFile.setFile(file);

            // set up the variable mapping
            String mappingId = inFile.getVariablesMappingId();
            // Every input file needs a defined variable mapping; an absent or unknown id fails the
            // whole configuration.
            if (mappingHashMap.containsKey(mappingId))
            {
                // set the variable map in the input file
                ArrayList variableList = (ArrayList) mappingHashMap.get(mappingId);

                // Each file gets its own array, but files naming the same id share the same
                // mapping objects.
                inFile.setVariableMapping((OvertoppingModuleVariableMapping[]) variableList.
                        toArray(new OvertoppingModuleVariableMapping[variableList.size()]));
            } else
            {
                throw new OvertoppingModuleException("Mapping Id not found " + mappingId + " for Input File " + inFile.getFileName() + "  ");
            }

            // set up the Coefficient Mapping
            mappingId = inFile.getCoefficientsMappingId();
            // A coefficient mapping is optional. Only an id that is given but not defined is an
            // error.
            if (mappingId != null)
            {
                if (coefficientHashMap.containsKey(mappingId))
                {
                    // set the coefficient map in the input file
                    ArrayList variableList = (ArrayList) coefficientHashMap.get(mappingId);

                    inFile.setCoefficientMapping((OvertoppingModuleVariableMapping[]) variableList.
                            toArray(new OvertoppingModuleVariableMapping[variableList.size()]));
                } else
                {
                    throw new OvertoppingModuleException("Coefficient Mapping Id not found " + mappingId + " for Input File " + inFile.getFileName() + "  ");
                }
            }

            inputFileList.add(inFile);
        }

        return inputFileList;
    }// readInputFileList

    /**
     * Construct an array list of output files with their variable mappings.
     *
     * @return list of output files, or null if an output file is not a variable file
     */
    private ArrayList readOutputFileList() throws OvertoppingModuleException
    {
        ArrayList outputFileList = new ArrayList();

        OvertoppingFileComplexType outputFile;
        OvertoppingModuleFile outFile;
        for (Enumeration enumeration = overtoppingModule.enumerateOutput();
             enumeration.hasMoreElements();)
        {
            outputFile = (OvertoppingFileComplexType) enumeration.nextElement();
            outFile = new OvertoppingModuleFile(outputFile);

            // only variable files are supported as output
            if (outFile.getFileType() != 0)
            {
                return null;
            }

            File file = new File(outputDir, outFile.getFileName());
            outFile.setFile(file);

            // set up the variable mapping
            String mappingId = outFile.getVariablesMappingId();
            if (mappingHashMap.containsKey(mappingId))
            {
                // set the variable map in the output file
                ArrayList variableList = (ArrayList) mappingHashMap.get(mappingId);

                outFile.setVariableMapping((OvertoppingModuleVariableMapping[]) variableList.
                        toArray(new OvertoppingModuleVariableMapping[variableList.size()]));
            } else
            {
                throw new OvertoppingModuleException("Mapping Id not found " + mappingId + " for Output File " + outFile.getFileName() + "  ");
            }

            outputFileList.add(outFile);
        }

        return outputFileList;
    }// readOutputFileList

    /**
     * Returns the diagnostics output file
     *
     * @return - file for module diagnostics output
     */
    public File getDiagnosticsFile()
    {
        return diagnosticsFile;
    }


    /**
     * Returns the configured debug level.
     *
     * @return debug level
     */
    public int getDebugLevel()
    {
        return debugLevel;
    }


    /**
     * Return the first mapping stored for the given mapping id
     *
     * @param mappingId id of the mapping
     * @return the mapping, or null if not found
     */
    public OvertoppingModuleVariableMapping getVariableMapping(String mappingId)
    {
        if (mappingHashMap == null || !mappingHashMap.containsKey(mappingId))
        {
            return null;
        }
        ArrayList variableList = (ArrayList) mappingHashMap.get(mappingId);
        return variableList.isEmpty() ? null : (OvertoppingModuleVariableMapping) variableList.get(0);
    }

    /**
     * Returns the input files of the given file type
     *
     * @param fileType file type to select
     * @return matching input files, or null if there is no input file list
     */
    public OvertoppingModuleFile[] getInputFiles(int fileType)
    {
        // An empty array means no file of this type. Null comes only from a null list, which
        // happens for outputs when readOutputFileList returned null.
        ArrayList inFiles = new ArrayList();
        if (inputFileList != null)
        {
            for (int i = 0; i < inputFileList.size(); i++)
            {
                OvertoppingModuleFile inFile = (OvertoppingModuleFile) inputFileList.get(i);
                if (inFile.fileType == fileType)
                {
                    inFiles.add(inFile);
                }
            }
            return (OvertoppingModuleFile[]) inFiles.toArray(new OvertoppingModuleFile[inFiles.size()]);
        }
        return null;
    }

    /**
     * Returns the output files of the given file type
     *
     * @param fileType file type to select
     * @return matching output files, or null if there is no output file list
     */
    public OvertoppingModuleFile[] getOutputFiles(int fileType)
    {
        // An empty array means no file of this type; null only when readOutputFileList returned
        // null.
        ArrayList outFiles = new ArrayList();
        if (outputFileList != null)
        {
            for (int i = 0; i < outputFileList.size(); i++)
            {
                OvertoppingModuleFile outputFile = (OvertoppingModuleFile) outputFileList.get(i);
                if (outputFile.fileType == fileType)
                {
                    outFiles.add(outputFile);
                }
            }
            return (OvertoppingModuleFile[]) outFiles.toArray(new OvertoppingModuleFile[outFiles.size()]);
        }
        return null;
    }

    /**
     * This class represents the config file nodes <Mapping> and  <coefficient>
     * The Data in this mapping is stored within the class.
     */
    public class OvertoppingModuleVariableMapping
    {
        // instance variables
        /**
         * data type of the variable
         */
        private int dataType;// see documentation of castor class VariableDataTypeComplexType
        /**
         * Modules parameter Id
         */
        private String variable;

        /**
         * order number of the column for this property
         */
        private int column;

        private float value; // specific value of this coefficient
        /**
         * order of the data. "true" is either not set or "ascending".
         */
        private boolean isAscendingOrder;

        /**
         * header label used in the output file (optional field)
         */
        private String columnHeader;


        /**
         * Built from a column mapping. Column, variable, data type, ordering and header are
         * meaningful here; value is fixed to NaN.
         */
        public OvertoppingModuleVariableMapping(OvertoppingFileDataMappingComplexType variableMapping)
        {
            column = variableMapping.getColumn();
            variable = variableMapping.getVariable().toString();
            dataType = variableMapping.getDataType().getType();
            // An unset ordering counts as ascending; any ordering code other than 0 gives false.
            isAscendingOrder = true;
            if (variableMapping.getOrdering() != null)
            {
                isAscendingOrder = (variableMapping.getOrdering().getType() == 0);// 0 = ASCENDING
            }
            columnHeader = variableMapping.getColumnHeader();
            value = Float.NaN; // not used

        }

        /**
         * Create a Mapping that maps a coefficient to a specified value
         *
         * @param coefficientMapping configured coefficient
         */
        public OvertoppingModuleVariableMapping(OvertoppingDataCoefficientComplexType coefficientMapping)
        {
            // Built from a coefficient. Only value, variable and data type are meaningful. Unlike
            // column mappings, the ordering placeholder is false here, not true.
            value = TextUtils.parseFloat(coefficientMapping.getValue());
            variable = coefficientMapping.getVariable().toString();
            dataType = coefficientMapping.getDataType().getType();
            column = 0; // not used
            isAscendingOrder = false; // not used
            columnHeader = null; // not used
        }

        public int getDataType()
        {
            return dataType;
        }

        public String getVariable()
        {
            return variable;
        }

        public int getColumn()
        {
            return column;
        }

        public float getValue()
        {
            return value;
        }

        public boolean isAscendingOrder()
        {
            return isAscendingOrder;
        }

        public String getColumnHeader()
        {
            return columnHeader;
        }
    }

    /**
     * This class represents the config file node <File> inside <Input> and <output> nodes.
     * * Id ( for FEWS this is equal to the filename) * Filename * FileType (Variable, lookup, data ) *
     * The a reference to the variable mappings and coefficient mappings
     */
    public class OvertoppingModuleFile
    {
        // instance variables
        /**
         * Unique id of this Input file. for FEWS set it equal to the filename
         */
        private String id;
        /**
         * Name of the file
         */
        private String fileName;
        /**
         * the reference to the physical file
         */
        private File file;
        /**
         * can be one of the following: COEFFICIENTSFILE, VARIABLEFILE, LOOKUPDATAFILE or DATAFILE
         */
        private int fileType; // could be 0 =variable_file, 1= coefficients_file, 2= lookupdata_file 3= data_file

        /**
         * This is a reference to the mapping defined in the configuration xml for the variables
         */
        private String variablesMappingId;
        private OvertoppingModuleVariableMapping[] variableMapping;

        /**
         * This is a reference to the id of the mapping for coefficients
         */
        private String coefficientsMappingId;
        /**
         * A list of mapping configurations for defined for coefficients.
         */
        private OvertoppingModuleVariableMapping[] coefficientMapping;

        private String outputVariableId;

        /**
         * The id is always the file name. The file and both mapping arrays stay null until the
         * configuration sets them after construction.
         */
        public OvertoppingModuleFile(OvertoppingFileComplexType inputFile)
        {
            fileName = inputFile.getFilename();
            file = null;
            id = fileName;
            // convert the input filetype to an integer
            fileType = inputFile.getFileType().getType(); //0=VariableFile, 1=CoefficientFile, 2=LookupDataFile, 3=DataFile
            variablesMappingId = inputFile.getMappingId();
            coefficientsMappingId = inputFile.getCoefficientId();
            outputVariableId = null;
            // The output variable id stays null when it is not configured.
            if (inputFile.getOutputvariableId() != null)
            {
                outputVariableId = inputFile.getOutputvariableId().toString();
            }
            variableMapping = null;
            coefficientMapping = null;
        }

        public String getId()
        {
            return id;
        }

        public String getFileName()
        {
            return fileName;
        }

        public void setFile(File file)
        {
            this.file = file;
        }

        public File getFile()
        {
            return file;
        }

        public int getFileType()
        {
            return fileType;
        }

        public String getVariablesMappingId()
        {
            return variablesMappingId;
        }

        public void setVariableMapping(OvertoppingModuleVariableMapping[] inClass)
        {
            this.variableMapping = inClass;
        }

        public String getCoefficientsMappingId()
        {
            return coefficientsMappingId;
        }

        public void setCoefficientMapping(OvertoppingModuleVariableMapping[] inClass)
        {
            this.coefficientMapping = inClass;
        }

        public String getOutputVariableId()
        {
            return outputVariableId;
        }


        /**
         * Return a list of the column indices that map to this  Variable
         *
         * @return column indices, or null if no variable mapping is set
         */
        public int[] getColumnIndices()
        {
            if (variableMapping == null)
            {
                return null;
            }
            // Index i of this array and of the other per-variable arrays below describes the same
            // entry of variableMapping.
            int[] list = new int[variableMapping.length];
            for (int i = 0; i < variableMapping.length; i++)
            {
                list[i] = variableMapping[i].getColumn();
            }
            return list;
        }

        /**
         * Return a list of the boolean flags, one for each property.
         * (true=isAscendingOrder, false=not to be sorted
         *
         * @return ordering flags, or null if no variable mapping is set
         */
        public boolean[] getDataOrdering()
        {
            if (variableMapping == null)
            {
                return null;
            }
            boolean[] list = new boolean[variableMapping.length];
            for (int i = 0; i < variableMapping.length; i++)
            {
                // Reads the field directly; the value is the same as isAscendingOrder().
                list[i] = variableMapping[i].isAscendingOrder;
            }
            return list;
        }

        /**
         * return a list of the variable Id's defined in the mapping
         *
         * @return variable ids, or null if no variable mapping is set
         */
        public String[] getVariableIds()
        {
            if (variableMapping == null)
            {
                return null;
            }
            String[] list = new String[variableMapping.length];
            for (int i = 0; i < variableMapping.length; i++)
            {
                list[i] = variableMapping[i].getVariable();
            }
            return list;
        }

        /**
         * Return the number of properties in the mapping
         *
         * @return number of variable mappings
         */
        public int getVariablesCount()
        {
            // Returns 0 rather than null, so callers can loop without a null check.
            if (variableMapping == null)
            {
                return 0;
            }
            return variableMapping.length;
        }

        /**
         * Return a list of the configured data types for each of the properties in this property map
         *
         * @return data types, or null if no variable mapping is set
         */
        public int[] getDataTypes()
        {
            if (variableMapping == null)
            {
                return null;
            }
            int[] list = new int[variableMapping.length];
            for (int i = 0; i < variableMapping.length; i++)
            {
                list[i] = variableMapping[i].getDataType();
            }
            return list;
        }

        /**
         * Return a list of the column header values strings for each of the variable columns.
         *
         * @return column headers, or null if no variable mapping is set
         */
        public String[] getColumnHeaders()
        {
            if (variableMapping == null)
            {
                return null;
            }
            String[] list = new String[variableMapping.length];
            for (int i = 0; i < variableMapping.length; i++)
            {
                list[i] = variableMapping[i].getColumnHeader();
            }
            return list;
        }

        /**
         * Returns number of Coefficient mappings
         *
         * @return number of coefficient mappings
         */
        public int getCoefficientsCount()
        {
            // Returns 0 when no coefficient mapping was configured for this file.
            if (coefficientMapping == null)
            {
                return 0;
            }
            return coefficientMapping.length;
        }

        /**
         * Returns a list of Coeffient IDs
         *
         * @return coefficient ids, or null if no coefficient mapping is set
         */
        public String[] getCoefficientIds()
        {
            if (coefficientMapping == null)
            {
                return null;
            }
            String[] list = new String[coefficientMapping.length];
            for (int i = 0; i < coefficientMapping.length; i++)
            {
                list[i] = coefficientMapping[i].getVariable();
            }
            return list;
        }

        /**
         * Returns a list of the Coefficient values
         *
         * @return coefficient values, or null if no coefficient mapping is set
         */
        public float[] getCoefficientValues()
        {
            if (coefficientMapping == null)
            {
                return null;
            }
            float[] list = new float[coefficientMapping.length];
            for (int i = 0; i < coefficientMapping.length; i++)
            {
                list[i] = coefficientMapping[i].getValue();
            }
            return list;
        }

        /**
         * Returns the name of the file
         *
         * @return file name
         */
        @Override
        public String toString()
        {
            // The file prints as its name, which keeps messages and lists readable.
            return fileName;
        }
    }// ModulFile

}
