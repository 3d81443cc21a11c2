package nl.ixvodex.fews.adapter.sobek;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nl.ixvodex.lib.nefis.NefisLib;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Reads and writes boundary, lateral, controller, trigger and sample time series in a SOBEK NEFIS
 * model database: the given data file plus the .mdf definition file beside it. Table and sample
 * changes stay in memory until close().
 */
public class MdaFile {
    /**
     * Marker for missing values in TABLE and SAMPLE data. Readers turn it into NaN, and writers
     * turn NaN back into it.
     */
    public static final float MISSING_VALUE = -999.999f;

    private File file;

    private int[] dat = new int[2993];
    private int[] def = new int[2993];
    /**
     * Return code of the last NEFIS call; 0 means success.
     */
    private int err;

    private String[] nodeIds;

    // map boundary index to node index. Indices to a table in NEFIS.
    // the size must be at least as large as the biggest index
    private int[] boundaryIndices;

    // these are all boundary tables
    private int[] qhBoundaryIndices;          // with qh boundary function: first for level then for discharge
    private int[] qBoundaryTableIndices;
    private int[] hBoundaryTableIndices;
    private String[] controllerIds;
    private String[] triggerIds;
    private int[] controllerIndices;
    private int[] triggerIndices;

    private boolean hasTriggerNames;            // = true when names are read correctly


    private String[] lateralIds;
    private int[] qLateralTableIndices;
    private int[] xStartIndices;
    private int[] yStartIndices;
    private int[] tableLengths;

    /**
     * All tables share this one flat array. Table i has tableLengths[i] times (seconds) starting
     * at xStartIndices[i], and as many values starting at yStartIndices[i].
     */
    private float [] tableData;

    /**
     * Set only when the TABLE element is stored as double, and used to write back in that type.
     */
    private double [] tableDataDouble;
        //for reading/saving of table data
    private boolean tableChanged=false;

    private int [] sampleIds;           // used for getting the sequence number
    private int sampleTimeStepCount;
    private long sampleTimeStep;        // TODO !!!! has to be changed when flwpar(keywrd 2) = .eq.-1, (no constant time step)
                                        // part of getFlowParameters or part of loadSampleData

    private float [] sampleData;    
    private boolean sampleChanged;       //only save when needed

    private int lengthStringId;          // length of id's used in the NEFIS file   (Constrna is not included)

    private boolean isSobekRE;         // for loading parsen.seq , for RE
    private boolean isSaltActive;      // for loading of salinity maps etc
    private int [] sBoundaryTableIndices;





    /**
     *
     * Constructor for reading the data from a file.
     */
    public MdaFile(File aFile) {
        file = aFile;
        // Fixed id width, used both for NEFIS string elements and for the columns of .tbl files.
        lengthStringId =  40;
        // Starts true. getIds clears it as soon as any .tbl id file is found.
        isSobekRE =true;
        isSaltActive =false; //default
        try {
            open();
            loadNodeIds();
            loadBoundaryIndices();
            loadQBoundaryTableIndices();
            loadHBoundaryTableIndices();
            loadSBoundaryTableIndices();
            loadLateralIds();
            loadLateralQTableIndices();

            loadTriggerIdsAndIndices();     //must be done before loadcontrollerids ! (needed in test of RE)
            loadControllerIds();
            loadControllerTableIndices();

            loadTablesPointers();
            loadTableData();

            loadSampleData();


        } catch (Exception e) {
            // Any load failure is printed, the files are closed and the failure is passed on to
            // the caller.
            e.printStackTrace();  // TODO: LOGGING SOMEWHERE...
            close();
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * Constructor for reading a file from a string.
     */
    public MdaFile(String aFileName){
        this(new File(aFileName));
    }




    /**
     * Open the Sobek data files. Annotates the file handles.
     */
    private void open() {
        if (!file.exists()) {
            throw new RuntimeException("File not found\n"+file);
        }

        // The definition file must sit next to the data file with the same base name and the mdf
        // extension.
        File def2993File = FileUtils.getFileWithOtherExtension(file, "mdf");
        if (!def2993File.exists()) {
            throw new RuntimeException("File not found\n"+def2993File);
        }

        String dataFileName = FileUtils.getShortPath(file);
        String defFileName = FileUtils.getShortPath(def2993File);

        // dat and def are filled here and passed to every later NEFIS call. A nonzero code aborts
        // loading.
        err = NefisLib.openDataFile(dat, dataFileName, new StringBuffer());
        if (err != 0)
            throw new RuntimeException("Failed to open data file: error code " + err);

        err = NefisLib.openDefinitionFile(def, defFileName, new StringBuffer());
        if (err != 0)
            throw new RuntimeException("Failed to open definition file: error code " + err);
    }




    /**
     * Closes data files.
     */
    public void close() {

        if (tableChanged){      // only if something is changed.
            // Both are written only after some setTimeSeries call. The pointers carry the lengths
            // those calls changed.
            saveTableData();                //save the tables needed after each change,
            saveTablesPointers();
        }
        
        if (sampleChanged){
            saveSampleData();
        }

        err = NefisLib.closeDataFile(dat);
        err = NefisLib.closeDefinitionFile(def);
    }

    /**
     * return all nodeids. includes unused boundary indices
     */
    public String[] getNodeIds() {
        return nodeIds;
    }

    public String[] getLateralIds() {
        return lateralIds;
    }


    /**
     * Read the node names from the file.
     */
    private void loadNodeIds() {
        nodeIds = getIds("AC-GROUP", "NODENM", "node", 19);
    }

    /**
     * Read the lateral names from the file.
     */
    private void loadLateralIds() {

        // we need to check whether there are any laterals in the model.
        int[] discard = new int[1];
        // Laterals are counted from NQLAT. A failed read counts as zero, giving an empty array so
        // lookups return -1 instead of failing on null.
        err = NefisLib.getNumericElements(def, dat,
                "SI-GROUP", "NQLAT", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, 4, discard);
        int size = 0;
        if (err == 0) size = discard[0];

        if (size > 0) {
            lateralIds = getIds("AC-GROUP", "QLATNM", "qlat", 19);
        } else {
            lateralIds = Clasz.strings.emptyArray();
        }
    }


    /**
     * Read the controller names from the file.
     */
    private void loadControllerIds() {

        // we need to check whether there are any controllers in the model.
        int[] discard = new int[1];
        // Same as for laterals: a failed NCONTR read counts as zero controllers and gives an empty
        // array.
        err = NefisLib.getNumericElements(def, dat,
                "SI-GROUP", "NCONTR", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, 4, discard);
        int size = 0;
        if (err == 0) size = discard[0];

        if (size > 0) {
            controllerIds = getIds("AC-GROUP", "CONTRNAM", "contrl", 19);
        } else {
            controllerIds = Clasz.strings.emptyArray();
        }
    }

    /**
     * Read the trigger names from the file and find their indices in TABLE/T-GROUP.
     */
    private void loadTriggerIdsAndIndices() {

        // TRIGER has a structure of 10 integers for each trigger
        int size = NefisLib.getElementSize(def, "TRIGER");
        int[] triggerData = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "TRIGER", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, 4 * size, triggerData);

        // the trigger names are taken from trigger.tbl or, for RE, from parsen.seq
        File triggerIdFile =new File(file.getParentFile(), "trigger.tbl");
        File parsenFile =new File(file.getParentFile(), "parsen.seq");

        //    trigger.tbl exists       ->  read the names from it
        //    otherwise parsen.seq     ->  read the names from it
        //    neither exists           ->  no trigger names available

        hasTriggerNames =true;
        if (triggerIdFile.exists()) {

            try{
                triggerIds =getIdsFromTblFile(triggerIdFile, 63);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(),e);
            }
        }

        else  if (parsenFile.exists()) {

            try{   
                triggerIds =getIdsFromSeqFile(parsenFile, "$trigger");
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(),e);
            }
        }

        else {
            hasTriggerNames =false;
        }

        //if the arrays for names are not generated we can skip the trigger linking
        if (triggerIds == null || triggerIds.length == 0) {
            hasTriggerNames =false;
        }

        if (hasTriggerNames) {

            // check consistency
            if (size != 10 * triggerIds.length) {
                // size is the TRIGER length in ints, 10 per trigger, so 3 names need 30.
                throw new RuntimeException("Table of trigger names does not match the information in the NEFIS file");
            }

            // make sure the index array has the proper size
            triggerIndices = new int[triggerIds.length];

            for (int i = 0; i < triggerIndices.length; i++) {
                // index 5 is KTRTBL, the type of trigger.
                // a 1 here means time series. 0 means weir, 2 means culvert table
                if (triggerData[10 * i + 5] == 1) {
                    // index 6 is ITRTBL, the index of the table in the NEFIS file
                    // this index is 1-based, so subtract 1
                    triggerIndices[i] = triggerData[10 * i + 6] - 1;
                } else {
                    triggerIndices[i] = -1;
                }
            }
        }
    }

    /**
     * Ids from <tableName>.tbl take precedence over the NEFIS element. Finding such a file also
     * marks the model as not RE. Any null id afterwards aborts loading.
     */
    private String[] getIds(String groupName, String elementName, String tableName, int offset) {
        String[] ids = null;
        File table = new File(file.getParentFile(), tableName + ".tbl");
        if (table.exists()) {
            isSobekRE = false;
    
            try{
                ids =getIdsFromTblFile(table, offset);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(),e);
            }
        }

        if (ids == null) {
            ids =getIdsFromNefis(groupName, elementName);
        }

        // big chance ids still is not set here (Sobek Rural)
        for (int i=0; i<ids.length; i++){
            if (ids[i] == null){
                throw new RuntimeException("For SOBEK RURAL/URBAN/River you have to copy\n" +
                        "node.tbl, trigger.tbl and qlat.tbl\n" +
                        "These files are generated by the SOBEK parser.\n" +
                        "An alternative cause would be: the SOBEK mda file is corrupt.\n" + table);
            }
        }
        return ids;
    }


    private String[] getIdsFromNefis(String groupName, String elementName) {

        final int elementSize = NefisLib.getElementSize(def, elementName);
        // A 400-character element yields 10 ids of 40 characters.
        final int count = elementSize / lengthStringId;
        if (count==0){
            return null;  //no further action
        }

        StringBuffer[] tempBuffer =new StringBuffer[count];
        tempBuffer[0] = new StringBuffer(lengthStringId);

        err = NefisLib.getStringElements(def, dat,
                groupName, elementName, NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, count * lengthStringId,tempBuffer);
        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);
        return ArrayConversionUtils.toStringArray(tempBuffer);
    }

    // reads fixed-width ids of length lengthStringId starting at the given column
    private String[] getIdsFromTblFile(File idFile, int offset) {
        ArrayList<String> ids = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        String line = null;

        if (!idFile.exists()){
            throw new RuntimeException("For SOBEK Rural you have to copy\n" +
                "node.tbl and qlat.tbl\n" +
                "These files are generated by the SOBEK parser.\n" + idFile);
        }

         try {
             bufferedReader = new BufferedReader(new FileReader(idFile));
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }

        try {
             while ((line = bufferedReader.readLine()) != null) {
                // Every line must be at least offset + 40 characters long, or substring throws.
                // With offset 19 the id is columns 19 to 58, trimmed.
                ids.add(line.substring(offset, offset+lengthStringId).trim());
             }
        }

	    catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }

        finally {
                 try {
                      bufferedReader.close();
                    } catch (Exception e) {
                          e.printStackTrace();
                          throw new RuntimeException();
                   }
        }

        return ids.toArray(new String[ids.size()]);
    }

    private String[] getIdsFromSeqFile(File idFile, String startMarkerId){
        ArrayList<String> ids = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        String line = null;

        if (!idFile.exists()){
            throw new RuntimeException("For SOBEK RE you have to copy\n" +
                "parsen.seq\n" +
                "This file is generated by the SOBEK parser.\n" + idFile);
        }
         try {
             bufferedReader = new BufferedReader(new FileReader(idFile));
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }

        try {
             line ="";
             // Skips to the line exactly equal to the marker. If there is none, the reader reaches
             // end of file and the list stays empty.
             while (line != null && !line.equals(startMarkerId)) {
                line = bufferedReader.readLine();
             }

             line = bufferedReader.readLine();
             // Entries run until the next line starting with "$". The id is the second token split
             // on single spaces, so each line needs at least two tokens.
             while (line != null && !line.startsWith("$")){
                String[] elements =line.split(" ");
                ids.add(elements[1]);
                line = bufferedReader.readLine();
             }

        }

	    catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }

        finally {
                 try {
                      bufferedReader.close();
                    } catch (Exception e) {
                          e.printStackTrace();
                          throw new RuntimeException();
                   }
        }

        return ids.toArray(new String[ids.size()]);

    }

    /* new function of loadSampleData, not much gain (?)
     * biggest part iw to read the flowPar array
     */
    private void loadSampleData() {
        int[] discard = new int[1];

        float[] flwPar =new float[20];

        int sampleIdCount;

        err = NefisLib.getNumericElements(def, dat,
                    "SI-GROUP", "NSAMP", NefisLib.newCellSelector(),
                    NefisLib.DEFAULT_SEQUENCE, 4, discard);

        if (err == 0) sampleIdCount = discard[0];
        else sampleIdCount = 0;
        sampleIds = new int[sampleIdCount];

        // With no samples, sampleIds stays an empty array and the other sample fields keep their
        // defaults.
        if (sampleIdCount == 0) return;

        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "SMPLOC", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, 4 * sampleIdCount, sampleIds);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        err = NefisLib.getNumericElements(def, dat,
                "SI-GROUP", "NTSAM", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, 4, discard);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        sampleTimeStepCount = discard[0];
        int size = sampleIdCount * sampleTimeStepCount;
        sampleData = new float[size];
        Arrays.fill(sampleData, MISSING_VALUE);

        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "SAMPLE", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, sampleData);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        //time step size
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "FLWRUN", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, 80, flwPar);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        // FLWRUN holds the step size in seconds at position 5. It is multiplied to milliseconds to
        // match the steps of TimeSeriesArray.
        final long deltaT = Math.round(flwPar[5]) * 1000L;



        //time step factor
        // TODO: CHECK
        // The factor to be used if the timestep between 2 values is an odd number


        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "KALPAR", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, 80, flwPar);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);


        final int factor = (int)flwPar[0];

        if (factor == -1){
            // if factor =-1, do nothing
        }
        else{
           // deltaT is already in milliseconds, so a 60 s model step with factor 5 gives 300000
           // ms. A factor of -1 leaves sampleTimeStep unchanged.
           sampleTimeStep = deltaT * factor;
        }

    }

    private void loadBoundaryIndices() {
        // NODE has a structure of 4 integers for each node
        int size = NefisLib.getElementSize(def, "NODE");
        int step = 4;
        int[] data = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "NODE", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size*4, data);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        qhBoundaryIndices = new int[size / step];
        for (int i = 0; i < size / step; i++) {
            // NODE has 4 ints per node. Position 2 leads into the q and h tables, and position 3
            // into the salt tables. Both are 1-based, so a 0 in the file becomes -1 (not a
            // boundary).
            qhBoundaryIndices[i] = data[2 + i*step] - 1;
        }

        boundaryIndices = new int[size / step];
        for (int i = 0; i < size / step; i++) {
            boundaryIndices[i] = data[3 + i*step] - 1;
        }
    }


    /**
     * Read the indices of discharge data in the joint TABEL table.
     */
    private void loadQBoundaryTableIndices() {
        // QBDPAR has a structure of 3 integers for each boundary
        int size = NefisLib.getElementSize(def, "QBDPAR");
        int step = 3;
        int[] data = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "QBDPAR", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size*4, data);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        qBoundaryTableIndices = new int[size / step];
        for (int i = 0; i < size / step; i++) {
            qBoundaryTableIndices[i] = data[2 + i*step] - 1;
        }
    }


    private void loadHBoundaryTableIndices() {
        // HBDPAR has a structure of 3 integers for each boundary

        int size = NefisLib.getElementSize(def, "HBDPAR");
        int step = 3;
        int[] data = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "HBDPAR", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size*4, data);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        hBoundaryTableIndices = new int[size / step];
        for (int i = 0; i < size / step; i++) {
            hBoundaryTableIndices[i] = data[2 + i*step] - 1;
        }
    }

    private void loadSBoundaryTableIndices(){
        int size = NefisLib.getElementSize(def, "SBDPAR");
        int step = 5;
        float[] data = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "SBDPAR", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, data);

        if (err != 0)
            return; //not filled salinity part, no further action

        // Set only when SBDPAR reads without error. Every salt getter and setter checks it first.
        isSaltActive =true;
        // Salt tables are reached through boundaryIndices, while q and h tables go through
        // qhBoundaryIndices.
        sBoundaryTableIndices = new int[size / step];
        for (int i = 0; i < size / step; i++) {
            sBoundaryTableIndices[i] = ((int)data[3 + i*step]) - 1;         // fourth item is the table index
        }
    }


    private void loadLateralQTableIndices() {
        // QLTPAR has a structure of 9 float numbers for each lateral

        int size = NefisLib.getElementSize(def, "QLTPAR");
        int step = 9;
        float[] data = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "QLTPAR", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, data);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        qLateralTableIndices = new int[size / step];

        for (int i = 0; i < size / step; i++) {
            qLateralTableIndices[i] = ((int)data[2 + i*step]) - 1;         // third item is the table index
        }
    }

    private void loadControllerTableIndices() {
        // CONTRL has a structure of 17 real numbers for each controller

        // where the index is stored depends on the controller' type
        int size = NefisLib.getElementSize(def, "CONTRL");
        int step = 17;
        float[] data = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "CONTRL", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, data);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        controllerIndices = new int[size / step];

        for (int i = 0; i < size / step; i++) {
            controllerIndices[i] = -1;
            // The column of the table index depends on the controller type: 1 uses 5, 2 uses 6, 3
            // and 4 use 8, and any other type falls back to 5.
            int type = (int)data[0 + i*step];
            int controllerIndexIndex = 5;
            switch (type) {
            case 1: controllerIndexIndex = 5; break;
            case 2: controllerIndexIndex = 6; break;
            case 3:
            case 4: controllerIndexIndex = 8; break;
            }
            controllerIndices[i] = ((int)data[controllerIndexIndex + i*step]) - 1;
            if (controllerIndices[i] < 0) {
                // controller has no dependent table
                controllerIndices[i] = -1;
            }
        }
    }


    //get the pointers to the t-tables
    private void loadTablesPointers() {
        int size = NefisLib.getElementSize(def, "NTAB");
        int step = 4;

        // the ntab array has 4 values for each table
         int[] data = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "NTAB", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, data);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        tableLengths    = new int [size / step];
        xStartIndices   = new int [size / step];
        yStartIndices   = new int [size / step];

        for (int i = 0; i < size / step; i++) {
            tableLengths[i]     = data[i * step];
            // Start positions are 1-based in NTAB and kept 0-based here. saveTablesPointers adds
            // the 1 back.
            xStartIndices[i]    = data[1 + i*step] - 1;
            yStartIndices[i]    = data[2 + i*step] - 1;
        }
    }

    private void saveTablesPointers(){
        int size = NefisLib.getElementSize(def, "NTAB");
        int step = 4;

        int[] data = new int[size];

        for (int i = 0; i < size / step; i++) {
            data[i * step]        = tableLengths[i];
            data[1 + i*step]    =  xStartIndices[i] + 1;
            data[2 + i*step]    =  yStartIndices[i] + 1;
        }

        err = NefisLib.putNumericElements(def, dat,
                 "AI-GROUP", "NTAB", NefisLib.newCellSelector(),
                 NefisLib.DEFAULT_SEQUENCE, data);
           if (err != 0)
               throw new RuntimeException("Failed to NEFIS file: error code " + err);
       }

    private void loadTableData(){

        final int size = NefisLib.getElementSize(def, "TABLE");

        // description of the array
        StringBuffer az = new StringBuffer(20); // name of variable
        StringBuffer blnk = new StringBuffer(20); // unit
        StringBuffer comment = new StringBuffer(20); // description of variable
        StringBuffer order = new StringBuffer(80);
        int[] elmtype =new int[10];;         //== 4 for flv. , ==5 for dbl.
        int[] z1=new int[10];
        int[] z2=new int[10];

        elmtype[0]=5;

        err = NefisLib.getElementDefinition(def, "TABLE",
                    az,elmtype,blnk,comment, order, z1, z2);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        tableData =new float[size];
        tableDataDouble =null;

        // Type 4 is read as 4-byte floats. Any other type goes through the 8-byte double path.
        if ( elmtype[0]==4){

                err = NefisLib.getNumericElements(def, dat,
                        "AR-GROUP", "TABLE", NefisLib.newCellSelector(),
                        NefisLib.DEFAULT_SEQUENCE, size * 4, tableData);

               if (err != 0)
                   throw new RuntimeException("Failed to NEFIS file: error code " + err);
       }

       else {
             //double array is used
             tableDataDouble =new double[size];

             err = NefisLib.getNumericElements(def, dat,
                     "AR-GROUP", "TABLE", NefisLib.newCellSelector(),
                     NefisLib.DEFAULT_SEQUENCE, size * 8, tableDataDouble);

            if (err != 0)
               throw new RuntimeException("Failed to NEFIS file: error code " + err);

            // Tables are worked on as floats in both cases. tableDataDouble is kept only so the
            // data can be written back in the file's element type.
            for (int i=0 ;i<tableData.length ; i++) {      //casting to floats
               tableData[i]=(float) tableDataDouble[i];
            }
       }

    }

    private void saveTableData(){
         if(tableDataDouble==null){
             err = NefisLib.putNumericElements(def, dat,
                     "AR-GROUP", "TABLE", NefisLib.newCellSelector(),
                     NefisLib.DEFAULT_SEQUENCE, tableData);
         }

         else {
             // Every entry, changed or not, is widened from the float copy, so the whole TABLE is
             // written back at float precision.
             for (int i=0 ;i<tableData.length ; i++){
                 tableDataDouble[i] =(double)tableData[i];
             }

             err = NefisLib.putNumericElements(def, dat,
                     "AR-GROUP", "TABLE", NefisLib.newCellSelector(),
                     NefisLib.DEFAULT_SEQUENCE, tableDataDouble);
         }

        if (err != 0)
               throw new RuntimeException("Failed to NEFIS file: error code " + err);
    }

    private void saveSampleData(){
        err = NefisLib.putNumericElements(def, dat,
            "AR-GROUP", "SAMPLE", NefisLib.newCellSelector(),
            NefisLib.DEFAULT_SEQUENCE, sampleData);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

    }

   /**
     * Get a time series of discharges from the given node.
     *
     * @param boundaryId Boundary identifier.
     * @param aSize number of values to return.
     */
    public float[] getQBoundaryTimeSeries(String boundaryId, int aSize) throws IOException {
        // Get index of boundary

        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException("NodeId does not exist\n" + boundaryId);
        boundaryIndex = qhBoundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(boundaryId + " is not a valid boundary");

        // Get table with discharges
        return getTimeSeries(boundaryId, qBoundaryTableIndices[boundaryIndex], aSize);
    }


    /**
     * Get a time series of the salt from the given node.
     *
     * @param boundaryId Boundary identifier.
     * @param aSize number of values to return.
     */
    public float[] getSBoundaryTimeSeries(String boundaryId, int aSize) throws IOException {

        if (!isSaltActive) {
            //no salt arrays, do nothing
            return Clasz.floats.emptyArray();
        }

        // Get index of boundary. TODO: use constant for error codes
        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException("NodeId does not exist\n" + boundaryId);
        boundaryIndex = boundaryIndices[boundaryIndex];

        // Get table with salt values
        return getTimeSeries(boundaryId, sBoundaryTableIndices[boundaryIndex], aSize);
    }


    /**
     * Get a time series of levels from the given node.
     *
     * @param boundaryId Boundary identifier.
     * @param aSize number of values to return.
     */
    public float[] getHBoundaryTimeSeries(String boundaryId, int aSize) throws IOException {
        // Get index of boundary
        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException("NodeId does not exist\n" + boundaryId);
        boundaryIndex = qhBoundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(boundaryId + " is not a valid boundary");

        // Get table
        return getTimeSeries(boundaryId, hBoundaryTableIndices[boundaryIndex], aSize);

    }

    /**
     * Get a time series of discharges from the given lateral.
     *
     * @param lateralId lateral identifier.
     */
    public float[] getQLateralTimeSeries(String lateralId, int aSize) throws IOException {
        int lateralIndex = indexOf(lateralIds, lateralId);
        if (lateralIndex == -1) throw new IOException("LateralId does not exist\n" + lateralId);
        return getTimeSeries(lateralId, qLateralTableIndices[lateralIndex], aSize);
    }

    /**
     * Get a time series of values from the given table.
     *
     * @param aTableIndex table index.
     */
    public float[] getTimeSeries(String aId, int aTableIndex, int aSize) throws IOException {
        float [] values = new float[aSize];

        // The index must point into NTAB, and aSize must not exceed the stored table length.
        if (!MathUtils.inRange(aTableIndex, 0, tableLengths.length-1)) {
            throw new IOException("Table for " + aId + " does not exist");
        }

        int offset = yStartIndices[aTableIndex];
        int tableLength = tableLengths[aTableIndex];
        if (aSize > tableLength) {
            throw new IOException("aSize > table length\n" + aSize + " > " + tableLength + "\nin table " + aId);
        }

        // Values come from the y column only; the x (time) column is not used here.
        System.arraycopy(tableData, offset, values, 0, aSize);

        // replace missing values with not-a-number
        for (int i = 0; i < values.length; i++) {
            // Exact comparison works because the writers store this same float constant.
            if (values[i] == MISSING_VALUE) {
                values[i] = Float.NaN;
            }
        }

        return values;
    }

   /**
     * Set a time step and values to the q boundaryId node.
     *
     * @param boundaryId  ID of boundary.
     * @param dischargeValues  time series of discharge values.
     * @param timeStep_ms delta t.
     * @precondition the table should already have a discharge table.
     * @throws java.io.IOException When this fails.
     */
    public void setQBoundaryTimeSeries(String boundaryId, float[] dischargeValues, long timeStep_ms) throws IOException {

        // Get index of boundary
        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException(boundaryId + " not found");
        boundaryIndex = qhBoundaryIndices[boundaryIndex];
        // -1 means the node is not a q/h boundary.
        if (boundaryIndex == -1) throw new IOException(boundaryId + " is not a valid boundary");

        // Get index of alias in list of discharge aliases
        int tableIndex = this.qBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(boundaryId + " has no discharge table");

        setTimeSeries(boundaryId, tableIndex, dischargeValues, timeStep_ms);
    }

    /**
     * Set a time step and values to the s boundaryId node.
     *
     * @param boundaryId  ID of boundary.
     * @param Svalues  time series of salt values.
     * @param timeStep_ms delta t.
     * @precondition the table should already have a salt table.
     * @throws java.io.IOException When this fails.
     */
    public void setSBoundaryTimeSeries(String boundaryId, float[] Svalues, long timeStep_ms) throws IOException {

        if (!isSaltActive) {
            return;     // no salt arrays, just exit
        }

        // Get index of boundary
        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException(boundaryId + " not found");
        boundaryIndex = boundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(boundaryId + " is not a valid boundary");

        // Get index of alias in list of salt aliases
        int tableIndex = this.sBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(boundaryId + " has no salt table");

        setTimeSeries(boundaryId, tableIndex, Svalues, timeStep_ms);
    }

    public void setQBoundaryTimeSeries(String boundaryId, TimeSeriesArray timeSeries) throws IOException {
        setQBoundaryTimeSeries(boundaryId, timeSeries, 0);
    }

    public void setSBoundaryTimeSeries(String boundaryId, TimeSeriesArray timeSeries) throws IOException {
        setSBoundaryTimeSeries(boundaryId, timeSeries, 0);
    }
    /**
     * Set a time step and values to the q boundaryId node.
     *
     * @param boundaryId  ID of boundary.
     * @param timeSeries time series of discharge values.
     * @throws java.io.IOException When this fails.
     */
    public void setQBoundaryTimeSeries(String boundaryId, TimeSeriesArray timeSeries, int offset) throws IOException {

        // Get index of boundary
        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException(boundaryId + " not found");
        boundaryIndex = qhBoundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(boundaryId + " is not a valid boundary");

        // Get index of alias in list of discharge aliases
        int tableIndex = this.qBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(boundaryId + " has no discharge table");

        setTimeSeries(boundaryId, tableIndex, timeSeries,offset);
    }

    /**
     * Set a time step and values to the s boundaryId node.
     *
     * @param boundaryId  ID of boundary.
     * @param Svalues  time series of salt values.
     * @precondition the table should already have a salt table.
     * @throws java.io.IOException When this fails.
     */
    public void setSBoundaryTimeSeries(String boundaryId, TimeSeriesArray Svalues, int byteoffset) throws IOException {

        if (!isSaltActive) {
            return;     // no salt arrays, just exit, not the best handling
        }

        // Get index of boundary
        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException(boundaryId + " not found");
        boundaryIndex = boundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(boundaryId + " is not a valid boundary");

        // Get index of alias in list of salt aliases
        int tableIndex = this.sBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(boundaryId + " has no salt table");

        setTimeSeries(boundaryId, tableIndex, Svalues, byteoffset);
    }


    public void setControllerTimeSeries(String controllerId, TimeSeriesArray timeSeries) throws IOException {
        setControllerTimeSeries(controllerId, timeSeries, 0);
    }
    /**
     * Set a time step and values to the controller.
     *
     * @param controllerId ID of controller.
     * @param dischargeValues time series of discharge values.
     */
    public void setControllerTimeSeries(String controllerId, TimeSeriesArray dischargeValues, int offset) throws IOException {
        int controllerIndex = indexOf(controllerIds, controllerId);
        if (controllerIndex == -1) throw new IOException(controllerId + " not found");
        // -1 means the controller's type has no table.
        int tableIndex = controllerIndices[controllerIndex];
        if (tableIndex == -1) {
            // valid controller with no time series
            throw new IOException(controllerId + " is a controller of a type that does not have a timeseries table");
        }
        setTimeSeries(controllerId, tableIndex, dischargeValues, offset);
    }

    public void setTriggerTimeSeries(String triggerId, TimeSeriesArray timeSeries) throws IOException {
        if (hasTriggerNames){
            setTriggerTimeSeries(triggerId, timeSeries, 0);
        }
        else {
            throw new RuntimeException("File containing the trigger names not found - either trigger.tbl or parsen.seq needed");
        }
    }
    /**
     * Set a time step and values to the trigger.
     *
     * @param triggerId ID of trigger.
     * @param dischargeValues time series of discharge values.
     */
    public void setTriggerTimeSeries(String triggerId, TimeSeriesArray dischargeValues, int offset) throws IOException {
        int triggerIndex = indexOf(triggerIds, triggerId);
        if (triggerIndex == -1) throw new IOException(triggerId + " not found");
        int tableIndex = triggerIndices[triggerIndex];
        if (tableIndex == -1) {
            // valid trigger with no time series
            throw new IOException(triggerId + " is a trigger of a type that does not have a timeseries table");
        }
        setTimeSeries(triggerId, tableIndex, dischargeValues, offset);
    }

    /**
     * @param id an arbitrary id for the variable
     * @param parameterBranch SOBEK branch number, starting with 1 (!)
     * @param timeSeries the values to write
     */
    public void setWindVelocityDirectionTimeSeries(String id, int parameterBranch, TimeSeriesArray timeSeries) throws IOException {
        int[] values = new int[1];
        err = NefisLib.getNumericElements(def, dat,
                "SI-GROUP", "NBRAN", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, 4, values);
        if(err == 0){
            int size = values[0];
            final int step = 3;
            values = new int[step * size];
            err = NefisLib.getNumericElements(def, dat,
                    "AI-GROUP", "WFRICT", NefisLib.newCellSelector(),
                    NefisLib.DEFAULT_SEQUENCE, step * size * 4, values);
            if(err != 0){
                throw new IOException("Error reading the wind option data");
            }
            // Both zero means the model database has no wind tables.
            if (values[1]==0 && values[2]==0){
                throw new IOException("The SOBEK model database has not been prepared for wind conditions");
            }
            else{
                // WFRICT holds 3 ints per branch. The 1-based table index for parameterBranch sits
                // at values[1 + parameterBranch], so branch 1 reads values[2].
                setTimeSeries(id, values[1 + parameterBranch] - 1, timeSeries, 0);
            }
        }else{
            throw new IOException("Error reading the number of branches");
        }
    }

    /**
     * Get a time series of discharges from the given node.
     *
     * @param boundaryId Boundary identifier.
     */
    public TimeSeriesArray getQBoundaryTimeSeries(String boundaryId) throws IOException {
        // Get index of boundary
        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException(boundaryId + " not found");
        boundaryIndex = qhBoundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(boundaryId + " is not a valid boundary");

        // Get index of alias in list of discharge aliases
        int tableIndex = this.qBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(boundaryId + " has no discharge table");
        return getTimeSeries(boundaryId, "Q", tableIndex);
    }

    public TimeSeriesArray getSBoundaryTimeSeries(String boundaryId) throws IOException {

        if (!isSaltActive) {
            return null;     // no salt arrays, just exit, not the best handling
        }

        // Get index of boundary
        int boundaryIndex = indexOf(nodeIds, boundaryId);
        if (boundaryIndex == -1) throw new IOException(boundaryId + " not found");
        boundaryIndex = boundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(boundaryId + " is not a valid boundary");

        // Get index of alias in list of salt aliases
        int tableIndex = this.sBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(boundaryId + " has no salt table");

        return getTimeSeries(boundaryId, "S", tableIndex);
    }

    public void setHBoundaryTimeSeries(String bcId, float[] values, long timeStep_ms) throws IOException {
        int boundaryIndex = indexOf(nodeIds, bcId);
        if (boundaryIndex == -1) throw new IOException(bcId + " not found");
        boundaryIndex = qhBoundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(bcId + " is not a legal boundary");
        setTimeSeries(bcId, hBoundaryTableIndices[boundaryIndex], values, timeStep_ms);
    }//setHBoundaryTimeSeries
    
    public void setHBoundaryTimeSeries(String bcId, TimeSeriesArray values) throws IOException {
        setHBoundaryTimeSeries(bcId, values, 0);
    }

    public void setHBoundaryTimeSeries(String bcId, TimeSeriesArray values, int offset) throws IOException {
        int boundaryIndex = indexOf(nodeIds, bcId);
        if (boundaryIndex == -1) throw new IOException(bcId + " not found");
        boundaryIndex = qhBoundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(bcId + " is not a legal boundary");
        setTimeSeries(bcId, hBoundaryTableIndices[boundaryIndex], values, offset);
    }//setHBoundaryTimeSeries

    public TimeSeriesArray getHBoundaryTimeSeries(String bcId) throws IOException {
        int boundaryIndex = indexOf(nodeIds, bcId);
        if (boundaryIndex == -1) throw new IOException(bcId + " not found");
        boundaryIndex = qhBoundaryIndices[boundaryIndex];
        if (boundaryIndex == -1) throw new IOException(bcId + " is not a valid boundary");

        int tableIndex = hBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(bcId + " has no Level table");

        return getTimeSeries(bcId, "H", tableIndex);
    }


    //TODO: int values and long timeStep, not uniform use
    public void setQLateralTimeSeries(String bcId, float[] values, long timeStep_ms) throws IOException {
        int lateralIndex = indexOf(lateralIds, bcId);
        if (lateralIndex == -1) throw new IOException(bcId + " not found");
        setTimeSeries(bcId, qLateralTableIndices[lateralIndex], values, timeStep_ms);
    }

    public void setQLateralTimeSeries(String bcId, TimeSeriesArray values) throws IOException {
        setQLateralTimeSeries(bcId, values, 0);

    }
    
    public void setQLateralTimeSeries(String bcId, TimeSeriesArray values, int offset) throws IOException {
        int lateralIndex = indexOf(lateralIds, bcId);
        if (lateralIndex == -1) throw new IOException(bcId + " not found");
        setTimeSeries(bcId, qLateralTableIndices[lateralIndex], values, offset);
    }

    public TimeSeriesArray getQLateralTimeSeries(String bcId) throws IOException {
        int lateralIndex = indexOf(lateralIds, bcId);
        if (lateralIndex == -1) throw new IOException(bcId + " not found");

        int tableIndex = qLateralTableIndices[lateralIndex];
        if (tableIndex == -1) throw new IOException(bcId + " has no Level table");

        return getTimeSeries(bcId, "L", tableIndex);
    }


    // thin function for 'translation'
    public void setSampleTimeSeries(String sampleId, TimeSeriesArray aTimeSeries) throws IOException {
        int sampleIdProper;

        try{
            // The parsed number is then used as a 1-based position in the sample list.
            sampleIdProper = Integer.parseInt(sampleId);
        }
        catch (NumberFormatException exception){
            throw new IOException("The sample id should be an number");
        }

        setSampleTimeSeries(sampleIdProper, aTimeSeries);
    }
    
    public void setSampleTimeSeries(String bcId, float[] values, long timeStep_ms) throws IOException {
        int sampleId;

        try{
            // The parsed number is then matched against the SMPLOC values.
            sampleId = Integer.parseInt(bcId);
        }
        catch (NumberFormatException exception){
            throw new IOException("The sample id should be an number");
        }

        setSampleTimeSeries(sampleId, values, timeStep_ms);
    }
    
    public void setSampleTimeSeries(int bcId, TimeSeriesArray aTimeSeries) throws IOException {
               
        // Dispose this 3d sample for now.
        bcId--;
        if (bcId < 0 || bcId >= sampleIds.length) {
            throw new IOException("Sample index does not exist: " + bcId);
        }else{
            sampleChanged = true;
            int timeStepCount = 0;
            SimpleEquidistantTimeStep aTimeStep = (SimpleEquidistantTimeStep)aTimeSeries.getTimeStep();
            for (int i = 0; i < aTimeSeries.size(); i++) {
                float value = aTimeSeries.getValue(i);
                // Offsets count from the first value of the series, whatever its absolute time.
                // The cast requires an equidistant time step.
                long timeStamp = i * aTimeStep.getStepMillis();
                // Only values whose offset is a whole multiple of sampleTimeStep are kept. With 1
                // h input and a 3 h sample step, inputs 0, 3 and 6 go to steps 0, 1 and 2, and the
                // rest are dropped.
                if (timeStamp % sampleTimeStep == 0) {
                    timeStepCount = (int) (timeStamp / sampleTimeStep);
                    if (timeStepCount < sampleTimeStepCount) {
                        if (Float.isNaN(value)) {
                            value = MISSING_VALUE;
                        }
                        // Sample data is stored time-major: first all sampleIds.length samples of
                        // step 0, then all of step 1, and so on. With 3 samples, position 1 at
                        // step 2 lands at 1 + 2*3 = 7.
                        int index = bcId + (timeStepCount * sampleIds.length);
                        sampleData[index] = value;
                    } else {
                        // Later steps have no slot, and offsets only grow, so the loop stops at
                        // the first step past sampleTimeStepCount.
                        break;
                    }
                }
            }
        }
    }

    public void setSampleTimeSeries(int bcId, float[] values, long timeStep_ms) throws IOException {
        int valuesIndex;
        int sampleIndex;

        // Unlike the TimeSeriesArray overload, bcId is matched against the location numbers read
        // from SMPLOC, not taken as a position.
        sampleIndex =  IntArrayUtils.indexOf(sampleIds, bcId);
        
        // Dispose this 3d sample for now.
        if (sampleIndex == -1) throw new IOException("Sample for " + bcId + " does not exist");

        sampleChanged =true;
        int timeStepCount =0;

        for (int i = 0; i < values.length; i++) {
            
            float value = values[i];
            long timeStamp = i * timeStep_ms;
            if (timeStamp % sampleTimeStep == 0) {
                timeStepCount = (int)(timeStamp / sampleTimeStep);
                if ( timeStepCount < sampleTimeStepCount){
                    if (Float.isNaN(value)){
                        value = MISSING_VALUE;
                    }

                    // Do a reverse calculation from timeStepCount to reset the valuesIndex
                    //    (assuming sample Time Series is equidistant).

                    valuesIndex = sampleIndex + ( timeStepCount * sampleIds.length);
                    sampleData[valuesIndex] =value;
                }
                else{
                    break;
                    // There are more values than sample time steps in the NEFIS file
                }
            }
        }
    }


    private void setTimeSeries(String aId, int aTableIndex, float [] values, long timeStep) throws IOException {
        if (!MathUtils.inRange(aTableIndex, 0, tableLengths.length-1)) throw new IOException("Table for " + aId + " does not exist");

        int tableLength = tableLengths[aTableIndex];
        if (values.length > tableLength) {
            throw new IOException("values.length > table length\n" + values.length + " > " + tableLength + "\nin table " + aId);
        }

        // transfering table data
        int xOffset = xStartIndices[aTableIndex];
        int yOffset = yStartIndices[aTableIndex];

        // make an array of relative time steps: 0, oneStepSeconds, 2*oneStepSeconds, etc
        // using tableData instead of temp relTime-array
        System.arraycopy(relTimeArray(timeStep, values.length), 0, tableData, xOffset, values.length);
        
        for (int i = 0; i < values.length; i++) {
            if (Float.isNaN(values[i])) {
                // NaN is stored as MISSING_VALUE, the marker the readers test for with exact float
                // equality.
                tableData[i + yOffset] = MISSING_VALUE;
            } else {
                tableData[i + yOffset] = values[i];
            }
        }

        // Table header was read when opening the file so we can put our own values
        tableLengths[aTableIndex] = values.length;

        tableChanged=true;            // is saved, for file save event
    }

    /**
     * Times come from the FLWRUN start and step, not from the x column of the table.
     */
    private TimeSeriesArray getTimeSeries(String aId, String aParameterId,  int aTableIndex) throws IOException{
        if (!MathUtils.inRange(aTableIndex, 0, tableLengths.length-1)) {
            throw new IOException("Table for " + aId + " does not exist");
        }

        int tableLength = tableLengths[aTableIndex];

        int yOffset = yStartIndices[aTableIndex];

        Period runPeriod = getRunPeriod();
        long s1t= runPeriod.getStartTime();
        SimpleEquidistantTimeStep timeStep = SimpleEquidistantTimeStep.getInstance(getRunDeltaT() * 1000L, s1t);
        // The table covers tableLength steps from the run start. For example, start 00:00, a 3600
        // s step and 5 entries end at 04:00.
        Period tableRunPeriod =  new Period(s1t, timeStep.nextTime(s1t, tableLength-1));

        // If the run ends later than the table, only the table span is read.
        if (tableRunPeriod.getEndTime() < runPeriod.getEndTime()) runPeriod =tableRunPeriod;
        DefaultTimeSeriesHeader header =new DefaultTimeSeriesHeader();

        header.setLocationId(aId);  //location ID
        header.setParameterId(aParameterId);

        header.setTimeStep(timeStep);

        TimeSeriesArray timeSeries = new TimeSeriesArray(header, timeStep, tableLength);
        // One value is read per time in the (possibly clipped) run period. A table longer than the
        // run is therefore read only up to the run end.
        long [] times=timeStep.createTimesArray(runPeriod);

        for (int i = 0, size = times.length; i < size; i++) {
                float tmpValue = tableData[i + yOffset];
                if ( tmpValue ==MISSING_VALUE){
                    timeSeries.putMissingValue(times[i]);
                } else{
                    timeSeries.putValue(times[i], tmpValue);
                }
            }

        return timeSeries;
    }

    private void setTimeSeries(String aId, int aTableIndex, TimeSeriesArray values, int byteOffset) throws IOException {
        if (!MathUtils.inRange(aTableIndex, 0, tableLengths.length-1)) {
            throw new IOException("Table for " + aId + " does not exist");
        }
        int tableLength = tableLengths[aTableIndex];
        if (values.size() > tableLength) {
            throw new IOException("values.length > table length\n" + values.size() + " > " + tableLength + "\nin table " + aId);
        }

        // transfering table data
        int xOffset = xStartIndices[aTableIndex] + byteOffset;
        int yOffset = yStartIndices[aTableIndex] + byteOffset;

        // getStepMillis returns milliseconds, and relTimeArray divides by 1000, so the x column
        // holds seconds. A step type other than SimpleEquidistantTimeStep throws
        // ClassCastException here.
        long oneStepSeconds = ((SimpleEquidistantTimeStep)values.getTimeStep()).getStepMillis();

        // make an array of relative time steps: 0, oneStepSeconds, 2*oneStepSeconds, etc
        // using tableData instead of temp relTime-array
        float relTime[] = relTimeArray(oneStepSeconds, values.size());
        System.arraycopy(relTime, 0, tableData, xOffset, relTime.length);


        for (int i = 0, abSize = values.size(); i < abSize; i++) {
            if (values.isMissingValue(i))
                tableData[i + yOffset] = MISSING_VALUE;
            else
                tableData[i + yOffset] = values.getValue(i);
        }


        // Table header was read when opening the file so we can put our own values
        tableLengths[aTableIndex] = values.size();

        // This flag makes close() write the tables and pointers back. Until then every change
        // lives only in memory.
        tableChanged=true;            // is saved, for file save event
    }

    /** @return index of string in array of strings (case insensitive), -1 if not found */
    private static int indexOf(String[] array, String searchKey) throws IOException {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) throw new IOException("Array of indices contains null strings\n");
            // Matching ignores case and returns the first hit. A null entry met before the match
            // aborts with IOException.
            if (searchKey.equalsIgnoreCase(array[i])) return i;

        }
        return -1;
    }

    /**
     * values[0], the gravity is probably off high importance (for 2D salt ?)
     * values[9], the long dispersion
     * values[10], the partial drying/flooding parameters

     * array with parameters
     */ 
    public float [] getFlowParameters(){
        int size = NefisLib.getElementSize(def, "FLWPAR");
        float[] values = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "FLWPAR", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, values);
        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);
        return values;
    }

    public Period getRunPeriod() {
        int size = NefisLib.getElementSize(def, "FLWRUN");
        float[] values = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "FLWRUN", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, values);
        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        /* FLWRUN structure:
        (1) start year
        (2) start time: MMdd
        (3) start time: HHmm
        (4) --     (4) === 0. ==> start time used
        (5) nTimeSteps
        (6) time step size in seconds
        */

        // obtain UTC calendar
        Calendar cal = new GregorianCalendar(TimeZoneUtils.GMT);
        cal.set(Calendar.YEAR, Math.round(values[0]));
        // MMdd: 1225 gives month index 11 and day 25. The day is at most 31, so the fraction after
        // dividing by 100 stays below .5 and rounding keeps the month.
        cal.set(Calendar.MONTH, Math.round(values[1]/100f) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Math.round(values[1]%100));
        cal.set(Calendar.HOUR_OF_DAY, Math.round(values[2]) / 100);
        cal.set(Calendar.MINUTE, Math.round(values[2]%100));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();

        // End = start + steps * step seconds. For example, 144 steps of 600 s add 86400 s, one
        // day.
        cal.add(Calendar.SECOND, (int)((long)Math.round(values[4]) * Math.round(values[5]) ));
        long endTime = cal.getTimeInMillis();

        return new Period(startTime, endTime);
    }


    public long getRunDeltaT() {
        // FLWRUN structure: start Y, start MMdd, start HHmm, timeStep option, timeStep number, timeStep size
        int size = NefisLib.getElementSize(def, "FLWRUN");
        float [] values = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "FLWRUN", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, values);
        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        return Math.round(values[5]);
    }
    
    public long getHisOutputStep() {
        // FLWRUN structure: start Y, start MMdd, start HHmm, timeStep option, timeStep number, timeStep size
        int size = NefisLib.getElementSize(def, "FLWRUN");
        float [] values = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "FLWRUN", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, values);
        int deltaT = Math.round(values[5]);
        size = NefisLib.getElementSize(def, "HYRTIM");
        // Without HYRTIM the map step is used. getMapOutputStep calls back here only when HYRTIM
        // is present, so the two never loop.
        if(size <= 1)return getMapOutputStep();
        int[] intValues = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "HYRTIM", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, intValues);
        if (err != 0) throw new RuntimeException("Failed to EFIS file: error code " + err);
        int iHyrTimes=intValues[0];
        // HYRTIM starts with a count n, and the step size in model steps sits at n + 3. With n =
        // 2, intValues[5] = 6 and deltaT 600 s, this returns 3600 seconds.
        return Math.round(intValues[iHyrTimes + 3]) * deltaT;
    }

    public long getMapOutputStep() {
        // FLWRUN structure: start Y, start MMdd, start HHmm, timeStep option, timeStep number, timeStep size
        int size = NefisLib.getElementSize(def, "FLWRUN");
        float [] values = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "FLWRUN", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, values);
        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);
        int deltaT = Math.round(values[5]);
        
        // HYRMAP structure: start time(time step 1), end time(time step 2), step size(time step 3), start time(times step optional 4),...
        size = NefisLib.getElementSize(def, "HYRMAP");
        //no HYRMAP was saved
        if(size <= 1){
            // A double TABLE element requires HYRMAP, so its absence is an error here.
            if(tableDataDouble != null){
                throw new RuntimeException("Sobek Rural/Urban HYRMAP should always be set");
            }
            // use the rural output settings to determine mapping output step
            size = NefisLib.getElementSize(def, "HYRTIM");
            if(size > 1){
                return getHisOutputStep();      
            } else {
                throw new RuntimeException("No output set");
            }
        }
        int[] intValues = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "HYRMAP", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, intValues);
        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);
        // HYRMAP holds start, end and step in model steps. A step of 6 with deltaT 600 s returns
        // 3600 seconds.
        return Math.round(intValues[2]) * deltaT;
    }

    public void setTimePars(Date aDate, int length_s) {
        int size = NefisLib.getElementSize(def, "FLWRUN");
        float [] values = new float[size];
        err = NefisLib.getNumericElements(def, dat,
                "AR-GROUP", "FLWRUN", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, values);
        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        Calendar cal = new GregorianCalendar(TimeZoneUtils.GMT);
        cal.setTime(aDate);
        
        values[0] = cal.get(Calendar.YEAR);
        // Encodes MMdd and HHmm as getRunPeriod reads them: 5 March 14:30 gives 305 and 1430.
        values[1] = ((cal.get(Calendar.MONTH) + 1)*100 + cal.get(Calendar.DAY_OF_MONTH));
        values[2] = cal.get(Calendar.HOUR_OF_DAY)*100 + cal.get(Calendar.MINUTE);
        values[3] = 0;
        final int internalTimeStep_s = Math.round(values[5]);
        
        // length_s must be at least one model step and an exact multiple of it.
        if (length_s < internalTimeStep_s) {
            throw new RuntimeException("Period to be computed ("+length_s+" seconds) < internal model time step ("+internalTimeStep_s+" seconds).");
        } 
        if(length_s % internalTimeStep_s != 0){
            throw new RuntimeException("Period to be computed ("+length_s+" seconds) is not a multiple of the internal model time step ("+internalTimeStep_s+" seconds).");
        }else{        
            // Step count: 86400 s at a 600 s model step gives 144.
            values[4] = (length_s / internalTimeStep_s);    
        }

        err = NefisLib.putNumericElements(def, dat,
                "AR-GROUP", "FLWRUN", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, values);
        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        // Output windows are rewritten after FLWRUN so their end matches the new step count. Salt
        // windows are rewritten only when salt is active.
        setHyrTim(values);
        setHyrMap(values);

        if (isSaltActive) {
            setSalTim(values);
            setSalMap(values);
        }
    }


    private void setHyrTim(float [] values){
        int size = NefisLib.getElementSize(def, "HYRTIM");
        if(size <= 1) return; // RE Hyd, no action required
        int[] intValues = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "HYRTIM", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, intValues);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        // After the leading count n come start (n+1), end (n+2) and step (n+3), all in model
        // steps.
        final int i1= intValues[0] + 1 ;  //first item is number of lenght
        final int i2= intValues[0] + 2 ;
        final int i3= intValues[0] + 3 ;

         intValues[i1] =0;
         intValues[i2] =(int) values[4];

         //reset step size (sending same item twice)
         if (intValues[i3]>=intValues[i2]){        
            intValues[i3]=intValues[i2];
         }
         else {
            if (intValues[i3]<intValues[i2] && intValues[i2] % intValues[i3] > 0) {
                intValues[i3]= intValues[i2];
            }
         }
         err = NefisLib.putNumericElements(def, dat,
                 "AI-GROUP", "HYRTIM", NefisLib.newCellSelector(),
                 NefisLib.DEFAULT_SEQUENCE, intValues);

         if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);
    }

    private void setHyrMap(float [] values){
        int size = NefisLib.getElementSize(def, "HYRMAP");
        if(size <= 1) return; // RE Hyd, no action required
        int[] intValues = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "HYRMAP", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, intValues);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        intValues[0] = 0;
        intValues[1] = (int)values[4];
        //correct timestep step size
         if (intValues[2]>=intValues[1]){
            intValues[2]=intValues[1];
         }
         else {
            if (intValues[2]<intValues[1] && intValues[1] % intValues[2] > 0) {
                intValues[2]= intValues[1];
            }
         }

        err = NefisLib.putNumericElements(def, dat,
                 "AI-GROUP", "HYRMAP", NefisLib.newCellSelector(),
                 NefisLib.DEFAULT_SEQUENCE, intValues);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);
    }

    private void setSalTim(float [] values){
        int size = NefisLib.getElementSize(def, "SALTIM");
        if(size <= 1) return; // RE Sal, no action required
        int[] intValues = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "SALTIM", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, intValues);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        final int i1= intValues[0] + 1 ;  //first item is number of lenght
        final int i2= intValues[0] + 2 ;
        final int i3= intValues[0] + 3 ;

         intValues[i1] =0;
         intValues[i2] =(int) values[4];

         //reset step size (sending same item twice)
         if (intValues[i3]>=intValues[i2]){
            intValues[i3]=intValues[i2];
         }
         else {
            if (intValues[i3]<intValues[i2] && intValues[i2] % intValues[i3] > 0) {
                intValues[i3]= intValues[i2];
            }
         }

         err = NefisLib.putNumericElements(def, dat,
                 "AI-GROUP", "SALTIM", NefisLib.newCellSelector(),
                 NefisLib.DEFAULT_SEQUENCE, intValues);

         if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);
    }

    private void setSalMap(float [] values){
        int size = NefisLib.getElementSize(def, "SALMAP");
        if(size <= 1) return; // RE Sal, no action required
        int[] intValues = new int[size];
        err = NefisLib.getNumericElements(def, dat,
                "AI-GROUP", "SALMAP", NefisLib.newCellSelector(),
                NefisLib.DEFAULT_SEQUENCE, size * 4, intValues);

        if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);

        intValues[0] = 0;
        intValues[1] = (int)values[4];
        //correct timestep step size
         if (intValues[2]>=intValues[1]){
            intValues[2]=intValues[1];
         }
         else {
            if (intValues[2]<intValues[1] && intValues[1] % intValues[2] > 0) {
                intValues[2]= intValues[1];
            }
         }

        err = NefisLib.putNumericElements(def, dat,
                 "AI-GROUP", "SALMAP", NefisLib.newCellSelector(),
                 NefisLib.DEFAULT_SEQUENCE, intValues);

         if (err != 0)
            throw new RuntimeException("Failed to NEFIS file: error code " + err);
    }

    public String [] getBoundaryIds(){
        ArrayList<String> list = new ArrayList<String>();
        for (int i=0; i<nodeIds.length; i++){
            // Lists nodes that have a salt-side boundary index, whether or not salt is active.
            if (boundaryIndices[i] != -1){
                list.add(nodeIds[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public String [] getQBoundaryIds(){
        ArrayList<String> list = new ArrayList<String>();
        for (int i=0; i<nodeIds.length; i++){
            // The length check guards boundary numbers that lie past QBDPAR. Only nodes with a
            // table index of 0 or more are listed.
            if (qhBoundaryIndices[i] != -1 && qBoundaryTableIndices.length > qhBoundaryIndices[i] && qBoundaryTableIndices[qhBoundaryIndices[i]]>=0){
                list.add(nodeIds[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public String [] getHBoundaryIds(){
        ArrayList<String> list = new ArrayList<String>();
        for (int i=0; i<nodeIds.length; i++){
            if (qhBoundaryIndices[i] != -1 && hBoundaryTableIndices.length > qhBoundaryIndices[i] && hBoundaryTableIndices[qhBoundaryIndices[i]]>=0){
                list.add(nodeIds[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Create array [0, timeStep, 2*timeStep, 3*timeStep, ...] in seconds
     */
    private float [] relTimeArray(long timeStep_ms, int size){
        float [] values = new float[size];
        long timeStepSeconds = timeStep_ms/1000L;
        long relTime = 0;
        for (int i = 0; i < values.length; i++) {
            // timeStep_ms 3600000 and size 3 give 0, 3600 and 7200 seconds. Sub-second remainders
            // are dropped by the division.
            values[i] = relTime;
            relTime += timeStepSeconds;
        }
        return values;
    }


}
