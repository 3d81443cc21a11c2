/*
 * Loads the overtopping module's XML configuration with Castor and turns it into ready-to-use
 * objects: resolved directories, groups of variable and coefficient mappings indexed by id, and
 * the lists of input and output files. The constructor fixes the order. The document is
 * unmarshalled first, then directories are resolved under the root, then both mapping groups are
 * indexed, and only then are the file lists built, because each file looks its mapping ids up in
 * those maps and is placed in a directory found earlier. Inner file objects hold arrays of inner
 * mapping objects, from which callers read parallel per-variable arrays. Missing directories,
 * unknown mapping ids and parse failures surface from the constructor as
 * OvertoppingModuleException.
 */
package nl.ixvodex.overtopping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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
 * reads the configuration file for the library over topping module.
 *
 */
public class OvertoppingModuleConfiguration
{
    //general
    private File rootDir;
    /**
     * Castor object for the general section, read in initDirectories for the directories, the
     * diagnostics file and the debug level.
     */
    private OvertoppingGeneralComplexType general;
    private String overtoppingMethod;
    private File inputDir;
    private File outputDir;
    /**
     * Directory for lookup data files; it equals inputDir unless the general section names its own
     * lookup directory.
     */
    private File lookupDataDir;
    /**
     * Resolved under rootDir but, unlike the directories, not checked for existence.
     */
    private File diagnosticsFile;

    /**
     * Root of the parsed document; null until unmarshal succeeds, and every read method below
     * dereferences it.
     */
    private OvertoppingModuleComplexType overtoppingModule;
    /**
     * Maps a mappings id to an ArrayList of OvertoppingModuleVariableMapping in document order;
     * input and output files take their column mappings from it.
     */
    private HashMap mappingHashMap;
    /**
     * Same shape as mappingHashMap, but keyed by coefficients id and holding coefficient mappings,
     * which carry a value instead of a column.
     */
    private HashMap coefficientHashMap;
    /**
     * OvertoppingModuleFile objects for the input entries, each with its File and mapping arrays
     * already attached.
     */
    private ArrayList inputFileList;
    /**
     * OvertoppingModuleFile objects for the output entries, each placed in outputDir.
     */
    private ArrayList outputFileList;
    //data types
    public static final int INTVALUE = 3;
    public static final int FLOATVALUE = 8;
    public static final int STRINGVALUE = 0;
    //general
    private int debugLevel;
    /**
     * Constructor
     * @param rootDir  root directory
     * @param configFile config file
     * @throws OvertoppingModuleException           If exception occurs
     * @throws IllegalArgumentException
     * If rootDirectory or configurationfile have null value
     */
    public OvertoppingModuleConfiguration(File rootDir, File configFile) throws OvertoppingModuleException
    {
        // Null arguments are rejected with IllegalArgumentException before any file access, while
        // a root that does not exist is treated as a configuration error and gets the module's
        // checked exception.
        if (rootDir == null)
        {
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        }
        if (configFile == null)
        {
            throw new IllegalArgumentException("Argument configurationFile missing");
        }

        if (!rootDir.exists())
        {
            throw new OvertoppingModuleException("Root directory does not exist" + rootDir.getPath());
        }

        // Stored absolute, so every File derived from it below is anchored to one fixed path and
        // is unaffected by later changes to the working directory.
        this.rootDir = rootDir.getAbsoluteFile();

        overtoppingModule = null;
        // unmarshal must run first, because initDirectories and the read methods all dereference
        // overtoppingModule.
        unmarshal(configFile);
        // initialise other stuff
        initDirectories();
        // Both maps are stored in fields before the file lists are read, since those methods look
        // mapping ids up through the fields and not through return values.
        mappingHashMap = readMappings();
        coefficientHashMap = readCoefficients();

        inputFileList = readInputFileList();
        outputFileList = readOutputFileList();
    }
    /**
     * Parses config file
     * @param configurationFile  config file
     * @throws OvertoppingModuleException                If exception occurs
     */
    private void unmarshal(File configurationFile) throws OvertoppingModuleException
    {
        if (configurationFile == null)
        {
             return;
        }
        BufferedReader reader = null;
        try
        {
            // The Unmarshaller is bound to the root class, so the document's root element is
            // mapped onto OvertoppingModuleComplexType.
            Unmarshaller unmarshaller = new Unmarshaller(OvertoppingModuleComplexType.class);
            reader = new BufferedReader(new FileReader(configurationFile));
            InputSource is = new InputSource(reader);
            // The system id tells the SAX parser where the document came from, so relative
            // references in it can be resolved and parse messages can name the file.
            is.setSystemId(configurationFile.toString());

            // unmarshal the config file
            overtoppingModule = (OvertoppingModuleComplexType) unmarshaller.unmarshal(is);
            // read the selected method
            overtoppingMethod = overtoppingModule.getOvertoppingMethod().toString();

        }
        catch (Exception e)
        {
            // Every exception, runtime ones included, is rewrapped with its own message and kept
            // as the cause; a missing file and malformed XML both end up here.
            throw new OvertoppingModuleException(e.getMessage(), e);
        }
        finally
        {
            // reader is still null if opening the file failed, so only a reader that was opened
            // gets closed; a failure on close is swallowed so that it cannot replace an exception
            // already being thrown.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // nothing more to release
                }
            }
        }
    }
    /**
     * Reads directories in config file
     * @throws OvertoppingModuleException                If exception occurs
     */
    private void initDirectories() throws OvertoppingModuleException
    {
        // determine other dirs
        general = overtoppingModule.getGeneral();
        diagnosticsFile = new File(rootDir, general.getDiagnosticFile());

        debugLevel = general.getDebugLevel();

        inputDir = new File(rootDir, general.getInputDir());
        // The input and output directories must already exist; nothing is created here.
        if (!inputDir.exists())
        {
            throw new OvertoppingModuleException("Input directory does not exist " + inputDir.getPath());
        }

        outputDir = new File(rootDir, general.getOutputDir());
        if (!outputDir.exists())
        {
            throw new OvertoppingModuleException("Output directory does not exist " + outputDir.getPath());
        }

        lookupDataDir = inputDir;
        // Without a configured lookup directory the input directory is reused, and whichever
        // applies is then checked; e.g. no lookup entry and input dir "in" gives lookupDataDir
        // rootDir/in.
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
     * Reads mappings from castor and copies them in a hashmap.
     *
     * @return A HashMap containing all file mappings, mapping id is used as key
     */
    public HashMap readMappings()
    {
        // Public, but it builds and returns a fresh map on each call without touching the
        // mappingHashMap field. The map is presized to the number of groups. Each group becomes
        // its own ArrayList under its id, and if two groups share an id the later put replaces the
        // earlier one. A group with no entries gives an empty list, which getVariableMapping turns
        // into null.
        HashMap mappingHashMap = new HashMap(overtoppingModule.getMappingsCount());

        ArrayList arraylist;

        Enumeration enumMappings = overtoppingModule.enumerateMappings();
        while (enumMappings.hasMoreElements())
        {
            OvertoppingFileDataMappingsComplexType mappingsComplexType = (OvertoppingFileDataMappingsComplexType) enumMappings.nextElement();

            String id = mappingsComplexType.getId();

            arraylist = new ArrayList();
            Enumeration enumMapping = mappingsComplexType.enumerateMapping();
            while (enumMapping.hasMoreElements())
            {
                OvertoppingFileDataMappingComplexType overtoppingDataMappingComplexType = (OvertoppingFileDataMappingComplexType) enumMapping.nextElement();

                OvertoppingModuleVariableMapping variableMapping = new OvertoppingModuleVariableMapping(
                        overtoppingDataMappingComplexType);

                arraylist.add(variableMapping);
            }

            mappingHashMap.put(id, arraylist);

        }

        return mappingHashMap;
    }
    /**
     * Reads coefficients from castor and copies them in a hashmap.
     *
     * @return A HashMap containing all the coefficients, mapping id is used as key
     */
    private HashMap readCoefficients()
    {
        // Mirrors readMappings for the coefficient groups, but builds entries through the
        // coefficient constructor so each one holds a parsed value; duplicate ids overwrite in the
        // same way.
        HashMap coefficientHashMap = new HashMap(overtoppingModule.getCoefficientsCount());

        ArrayList arraylist;

        Enumeration enumMappings = overtoppingModule.enumerateCoefficients();
        while (enumMappings.hasMoreElements())
        {
            OvertoppingDataCoefficientMappingsComplexType mappingsComplexType = (OvertoppingDataCoefficientMappingsComplexType) enumMappings.nextElement();

            String id = mappingsComplexType.getId();

            arraylist = new ArrayList();
            Enumeration enumMapping = mappingsComplexType.enumerateCoefficient();
            while (enumMapping.hasMoreElements())
            {
                OvertoppingDataCoefficientComplexType overtoppingDataCoefficientComplexType = (OvertoppingDataCoefficientComplexType) enumMapping.nextElement();

                OvertoppingModuleVariableMapping coefficientMapping = new OvertoppingModuleVariableMapping(
                        overtoppingDataCoefficientComplexType);

                arraylist.add(coefficientMapping);
            }

            coefficientHashMap.put(id, arraylist);

        }

        return coefficientHashMap;
    }
    /**
     * Reads input files from castor and copies them in an arraylist
     *
     * @return A ArrayList containing all the required input files
     * @throws OvertoppingModuleException 
     * If Coefficient Mapping Id not found for Input file or Mapping Id not found for input file
     */
    public ArrayList readInputFileList() throws OvertoppingModuleException
    {
        // Public, but it depends on the fields the constructor sets first (both maps, inputDir and
        // lookupDataDir), and it creates new file objects on every call.
        ArrayList inputFileList = new ArrayList();
        ArrayList arrayList;

        Enumeration enumInput = overtoppingModule.enumerateInput();
        while (enumInput.hasMoreElements())
        {
            OvertoppingFileComplexType overtoppingFileComplexType = (OvertoppingFileComplexType) enumInput.nextElement();

            OvertoppingModuleFile inputFile = new OvertoppingModuleFile(
                    overtoppingFileComplexType);

            // determine the right directory for the file: type 0 lives in the input dir, others in the lookup dir
            File file;
            // The file is only located, not checked for existence; e.g. name a.csv with type 0
            // gives inputDir/a.csv, and with type 1 it gives lookupDataDir/a.csv.
            if (inputFile.getFileType() == 0)
            {
                file = new File(inputDir, inputFile.getFileName());
            }
            else
            {
                file = new File(lookupDataDir, inputFile.getFileName());
            }
            inputFile.setFile(file);

            // get variables mapping
            String mappingId = inputFile.getVariablesMappingId();
            // The variables mapping id is required and must name a group read by readMappings;
            // otherwise the whole configuration load fails.
            if (!mappingHashMap.containsKey(mappingId))
            {
                throw new OvertoppingModuleException("Mapping Id not found " + mappingId
                        + " for Input File " + inputFile.getFileName() + "  ");
            }

            arrayList = (ArrayList) mappingHashMap.get(mappingId);
            // The list is copied into a new array of exactly its size, so toArray fills and
            // returns that array; the mapping objects themselves are shared by all files that use
            // the same id.
            OvertoppingModuleVariableMapping variableMappings[] = new OvertoppingModuleVariableMapping[arrayList.size()];
            variableMappings = (OvertoppingModuleVariableMapping[]) arrayList.toArray(variableMappings);

            inputFile.setVariableMapping(variableMappings);

            // get coefficients mapping
            mappingId = inputFile.getCoefficientsMappingId();
            // The coefficients id is optional. A null id leaves coefficientMapping null, so
            // getCoefficientsCount gives 0 and getCoefficientIds gives null, while a non-null id
            // missing from the map fails like an unknown variables id.
            if (mappingId != null)
            {
                if (!coefficientHashMap.containsKey(mappingId))
                {
                    throw new OvertoppingModuleException("Coefficient Mapping Id not found " + mappingId
                            + " for Input File " + inputFile.getFileName() + "  ");
                }

                arrayList = (ArrayList) coefficientHashMap.get(mappingId);
                OvertoppingModuleVariableMapping coefficientMappings[] = new OvertoppingModuleVariableMapping[arrayList.size()];
                coefficientMappings = (OvertoppingModuleVariableMapping[]) arrayList.toArray(coefficientMappings);

                inputFile.setCoefficientMapping(coefficientMappings);
            }

            inputFileList.add(inputFile);
        }

        return inputFileList;
    }
    /**
     * Reads output files from castor and copies them in an arraylist
     *
     * @return A ArrayList containing all the required output files
     * @throws OvertoppingModuleException                 If Mapping Id not found
     */
    private ArrayList readOutputFileList() throws OvertoppingModuleException
    {
        // Works like readInputFileList, except that every output goes into outputDir and no
        // coefficients are attached.
        ArrayList outputFileList = new ArrayList();

        ArrayList arrayList;

        Enumeration enumOutput = overtoppingModule.enumerateOutput();
        while (enumOutput.hasMoreElements())
        {
            OvertoppingFileComplexType overtoppingFileComplexType = (OvertoppingFileComplexType) enumOutput.nextElement();

            OvertoppingModuleFile outputFile = new OvertoppingModuleFile(
                    overtoppingFileComplexType);

            if (outputFile.getFileType() != 0)
            {
                return null;
            }

            // determine the right directory for the file
            File file = new File(outputDir, outputFile.getFileName());
            outputFile.setFile(file);

            // get variables mapping
            String mappingId = outputFile.getVariablesMappingId();
            if (!mappingHashMap.containsKey(mappingId))
            {
                throw new OvertoppingModuleException("Mapping Id not found " + mappingId
                        + " for Output File " + outputFile.getFileName() + "  ");
            }

            arrayList = (ArrayList) mappingHashMap.get(mappingId);
            OvertoppingModuleVariableMapping variableMappings[] = new OvertoppingModuleVariableMapping[arrayList.size()];
            variableMappings = (OvertoppingModuleVariableMapping[]) arrayList.toArray(variableMappings);

            outputFile.setVariableMapping(variableMappings);

            outputFileList.add(outputFile);
        }

        return outputFileList;
    }

    public File getDiagnosticsFile()
    {
        return diagnosticsFile;
    }

    public int getDebugLevel()
    {
        return debugLevel;
    }

    /**
     * Returns only the first mapping of the group with this id; it returns null when the map is
     * not built, the id is unknown or the group is empty.
     */
    public OvertoppingModuleVariableMapping getVariableMapping(String id)
    {
        if (mappingHashMap == null || !mappingHashMap.containsKey(id))
        {
            return null;
        }

        ArrayList mappings = (ArrayList) mappingHashMap.get(id);
        return mappings.isEmpty() ? null : (OvertoppingModuleVariableMapping) mappings.get(0);
    }

    /**
     * Filters the input list by file type, keeping configuration order. No match gives an empty
     * array, and null comes back only if no list is held. The loop reads the private fileType
     * field directly, which an outer class may do for its inner class.
     */
    public OvertoppingModuleFile[] getInputFiles(int fileType)
    {
        ArrayList arrayList;

        arrayList = new ArrayList();

        if (inputFileList == null)
        {
            return null;
        }

        for (int iFile = 0; iFile < inputFileList.size(); iFile++)
        {
            OvertoppingModuleFile overtoppingModuleFile = (OvertoppingModuleFile) inputFileList.get(iFile);
            if (overtoppingModuleFile.fileType == fileType)
            {
                arrayList.add(overtoppingModuleFile);
            }
        }

        OvertoppingModuleFile[] inputFiles = new OvertoppingModuleFile[arrayList.size()];
        inputFiles = (OvertoppingModuleFile[]) arrayList.toArray(inputFiles);

        return inputFiles;
    }

    /**
     * Same filtering as getInputFiles, applied to the output list.
     */
    public OvertoppingModuleFile[] getOutputFiles(int fileType)
    {
        ArrayList arrayList;

        arrayList = new ArrayList();

        if (outputFileList == null)
        {
            return null;
        }

        for (int iFile = 0; iFile < outputFileList.size(); iFile++)
        {
            OvertoppingModuleFile overtoppingModuleFile = (OvertoppingModuleFile) outputFileList.get(iFile);
            if (overtoppingModuleFile.fileType == fileType)
            {
                arrayList.add(overtoppingModuleFile);
            }
        }

        OvertoppingModuleFile[] outputFiles = new OvertoppingModuleFile[arrayList.size()];
        outputFiles = (OvertoppingModuleFile[]) arrayList.toArray(outputFiles);

        return outputFiles;
    }

    /**
     * One configured variable of a file. A column mapping has a column, an ordering and a header
     * but a NaN value, while a coefficient has a parsed value, column 0 and no header. It is a
     * non-static inner class, so each instance needs an enclosing configuration.
     */
    public class OvertoppingModuleVariableMapping
    {
        private int dataType;
        private String variable;
        private int column;
        private float value;
        private boolean isAscendingOrder;
        private String columnHeader;

        public OvertoppingModuleVariableMapping(OvertoppingFileDataMappingComplexType castor)
        {
            column = castor.getColumn();
            variable = castor.getVariable().toString();
            dataType = castor.getDataType().getType();
            // Ascending is the default when the configuration gives no ordering.
            isAscendingOrder = true;
            if(castor.getOrdering() != null)
            {
                // ordering type 0 means ascending
                isAscendingOrder = (castor.getOrdering().getType() == 0);
            }
            columnHeader = castor.getColumnHeader();
            // NaN marks that a column mapping carries no fixed value.
            value = Float.NaN;
        }

        public OvertoppingModuleVariableMapping(OvertoppingDataCoefficientComplexType castor)
        {
            // The coefficient's text value is converted with TextUtils.parseFloat; column,
            // ordering and header get fixed values because a coefficient is not read from a
            // column.
            value = TextUtils.parseFloat(castor.getValue());
            variable = castor.getVariable().toString();
            dataType = castor.getDataType().getType();

            column = 0;
            isAscendingOrder = false;
            columnHeader = null;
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
     * One configured input or output file: its name, type and resolved File, plus mapping arrays
     * attached after construction. Until setFile and setVariableMapping are called, getFile and
     * the per-variable array getters return null and getVariablesCount returns 0.
     */
    public class OvertoppingModuleFile
    {
        private String id;
        private String fileName;
        private File file;
        private int fileType;
        private String variablesMappingId;
        private OvertoppingModuleVariableMapping[] variableMapping;
        private String coefficientsMappingId;
        private OvertoppingModuleVariableMapping[] coefficientMapping;
        private String outputVariableId;

        public OvertoppingModuleFile(OvertoppingFileComplexType castor)
        {
            fileName = castor.getFilename();
            file = null;
            // The id is the file name itself, so two entries with the same name share an id.
            id = fileName;
            fileType = castor.getFileType().getType();
            variablesMappingId = castor.getMappingId();
            coefficientsMappingId = castor.getCoefficientId();
            outputVariableId = null;
            // outputVariableId stays null when the entry gives none.
            if(castor.getOutputvariableId() != null)
            {
                outputVariableId = castor.getOutputvariableId().toString();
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

        public void setVariableMapping(OvertoppingModuleVariableMapping[] variableMapping)
        {
            this.variableMapping = variableMapping;
        }

        public String getCoefficientsMappingId()
        {
            return coefficientsMappingId;
        }

        public void setCoefficientMapping(OvertoppingModuleVariableMapping[] coefficientMapping)
        {
            this.coefficientMapping = coefficientMapping;
        }

        public String getOutputVariableId()
        {
            return outputVariableId;
        }

        /**
         * The per-variable getters return arrays parallel to variableMapping, so index i in each
         * refers to the same variable. E.g. mappings (column 2, variable h) and (column 5,
         * variable q) give column indices [2, 5] and variable ids [h, q].
         */
        public int[] getColumnIndices()
        {
            if (variableMapping == null)
            {
                return null;
            }

            int[] columnIndices = new int[variableMapping.length];
            for (int iVariable = 0; iVariable < variableMapping.length; iVariable++)
            {
                columnIndices[iVariable] = variableMapping[iVariable].getColumn();
            }

            return columnIndices;
        }
        
        /**
         * True means ascending, as set from the mapping's ordering, which defaults to ascending.
         */
        public boolean[] getDataOrdering()
        {
            if (variableMapping == null)
            {
                return null;
            }

            boolean[] ordering = new boolean[variableMapping.length];
            for (int iVariable = 0; iVariable < variableMapping.length; iVariable++)
            {
                ordering[iVariable] = variableMapping[iVariable].isAscendingOrder();
            }

            return ordering;
        }

        public String[] getVariableIds()
        {
            if (variableMapping == null)
            {
                return null;
            }
            String[] parameterIds = new String[variableMapping.length];
            for (int iVariable = 0; iVariable < variableMapping.length; iVariable++)
            {
                parameterIds[iVariable] = variableMapping[iVariable].getVariable();
            }

            return parameterIds;
        }

        /**
         * Returns 0 and not null when no mappings are attached, unlike the array getters.
         */
        public int getVariablesCount()
        {
            if (variableMapping == null)
            {
                return 0;
            }

            return variableMapping.length;
        }

        public int[] getDataTypes()
        {
            if (variableMapping == null)
            {
                return null;
            }
            int[] ints = new int[variableMapping.length];
            for (int iVariable = 0; iVariable < variableMapping.length; iVariable++)
            {
                ints[iVariable] = variableMapping[iVariable].getDataType();
            }

            return ints;
        }
        
        public String[] getColumnHeaders()
        {
            if (variableMapping == null)
            {
                return null;
            }
            String[] columnHeader = new String[variableMapping.length];
            for (int iVariable = 0; iVariable < variableMapping.length; iVariable++)
            {
                columnHeader[iVariable] = variableMapping[iVariable].getColumnHeader();
            }

            return columnHeader;
        }

        /**
         * Coefficients are attached only to input files that name a coefficients id, so this is 0
         * for every output file and for inputs without one.
         */
        public int getCoefficientsCount()
        {
            if (coefficientMapping == null)
            {
                return 0;
            }

            return coefficientMapping.length;
        }

        public String[] getCoefficientIds()
        {
            if (coefficientMapping == null)
            {
                return null;
            }

            String[] coefficientIds = new String[coefficientMapping.length];
            for (int iCoeff = 0; iCoeff < coefficientMapping.length; iCoeff++)
            {
                coefficientIds[iCoeff] = coefficientMapping[iCoeff].getVariable();
            }

            return coefficientIds;
        }

        /**
         * Parallel to getCoefficientIds: value i belongs to coefficient id i.
         */
        public float[] getCoefficientValues()
        {
            if (coefficientMapping == null)
            {
                return null;
            }

            float[] floats = new float[coefficientMapping.length];
            for (int iVariable = 0; iVariable < coefficientMapping.length; iVariable++)
            {
                floats[iVariable] = coefficientMapping[iVariable].getValue();
            }
            return floats;
        }

        @Override
        public String toString()
        {
            // Prints as the bare file name.
            return fileName;
        }
    }
}
