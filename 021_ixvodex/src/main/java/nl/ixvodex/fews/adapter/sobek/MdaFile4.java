/*
 * Loads a model data file and its companion definition file (same name, extension "mdf") through
 * NefisLib5, then lets callers read and replace time series and sample values held in it. The
 * constructor opens the file and pulls the id lists, the index tables, the shared TABLE array and
 * the SAMPLE array into memory. Lookups go from a node or lateral id to a position, then through
 * boundaryIndices and a boundary or lateral index array to a table number, and finally to a slice
 * of tableData. Setters only change the in-memory arrays and raise tableChanged or sampleChanged;
 * close() writes those arrays back and must be called for edits to reach the file. Run period and
 * time parameters are read and written straight through the shared descriptor dsc, and err keeps
 * the status of the latest library call.
 */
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

import nl.ixvodex.lib.nefis.NefisLib5;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class MdaFile4 {
    /**
     * Written into sampleData in place of NaN input values.
     */
    public static final float MISSING_VALUE = -999.999F;

    private File file;
    /**
     * Descriptor buffer filled by NefisLib5.openFile and passed to every later library call; the
     * same array must be kept from open() until close().
     */
    private int[] dsc = new int[2993];
    /**
     * Status of the most recent NefisLib5 call; any nonzero value is treated as failure and
     * reported with NefisLib5.getErrorString().
     */
    private int err;

    private String[] nodeIds;
    /**
     * One entry per node: zero-based position into the boundary index arrays, or -1 where the file
     * stores 0.
     */
    private int[] boundaryIndices;
    /**
     * One entry per boundary: zero-based table number of its discharge table, -1 where the file
     * stores 0.
     */
    private int[] qBoundaryTableIndices;
    private int[] hBoundaryTableIndices;
    /**
     * Stays an empty array when the lateral count cannot be read or is zero, so every lateral
     * lookup then fails with "not found".
     */
    private String[] lateralIds;
    /**
     * One entry per lateral: zero-based table number, read from a float column and truncated to
     * int.
     */
    private int[] qLateralTableIndices;

    /**
     * Per table, zero-based offset in tableData of its time column, which the setters fill with
     * relative seconds from relTimeArray.
     */
    private int[] xStartIndices;
    /**
     * Per table, zero-based offset in tableData of its value column.
     */
    private int[] yStartIndices;
    /**
     * Per table, number of rows; every read or write into a table is checked against it.
     */
    private int[] tableLengths;
    /**
     * The whole TABLE element as floats; every table is a slice of this one array, and the setters
     * edit it in place.
     */
    private float[] tableData;
    /**
     * Non-null only when TABLE is stored with 8-byte values; saveTableData then copies the floats
     * back into it so the element is written in its stored width.
     */
    private double[] tableDataDouble;
    /**
     * Set by the table setters; close() writes TABLE back only when this is true.
     */
    private boolean tableChanged = false;

    /**
     * Station numbers read from SMPLOC; its length is the station count and the stride of
     * sampleData.
     */
    private int[] sampleIds;
    private int sampleTimeStepCount;
    /**
     * Milliseconds between two sample slots; stays 0 when the station count is zero or the
     * prediction interval is -1.
     */
    private long sampleTimeStep;
    /**
     * Laid out per time step: slot step of station s is at s + step * sampleIds.length.
     */
    private float[] sampleData;
    private boolean sampleChanged;

    /**
     * open() must run first because every load call uses dsc; the later loads do not depend on
     * each other's results. On failure the change flags are still false, so close() only closes
     * the library handle; any error from that close is dropped so the original cause is the one
     * wrapped and thrown.
     */
    public MdaFile4(File aFile) {
        file = aFile;

        try {
            open();
            loadNodeIds();
            loadBoundaryIndices();
            loadQBoundaryTableIndices();
            loadHBoundaryTableIndices();
            loadLateralIds();
            loadLateralQTableIndices();

            loadTablesPointers();
            loadTableData();

            loadSampleData();
        } catch (Exception e) {
            try {
                close();
            } catch (Exception closeException) {
                // the load failure is rethrown below
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the File from the path and runs the same open-and-load sequence.
     */
    public MdaFile4(String aPath) {
        this(new File(aPath));
    }

    /**
     * Both the data file and its "mdf" companion must exist before the library is called; their
     * paths are converted by FileUtils.getShortPath before being handed to openFile.
     */
    private void open() {
        if (!file.exists())
            throw new RuntimeException("File not found\n" + file);
        File mdfFile = FileUtils.getFileWithOtherExtension(file, "mdf");
        if (!mdfFile.exists())
            throw new RuntimeException("File not found\n" + mdfFile);

        String datPath = FileUtils.getShortPath(file);
        String defPath = FileUtils.getShortPath(mdfFile);
        err = NefisLib5.openFile(dsc, datPath, defPath);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }
    }

    /**
     * Pending tables and samples are written while the handle is still open, tables first; if
     * either save throws, closeFile is not reached.
     */
    public void close() {
        if (tableChanged) saveTableData();
        if (sampleChanged) saveSampleData();
        err = NefisLib5.closeFile(dsc);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }
    }

    public String[] getNodeIds() {
        return nodeIds;
    }

    public String[] getLateralIds() {
        return lateralIds;
    }

    /**
     * Node names come from node.tbl when it is present, otherwise from the NODENM element.
     */
    private void loadNodeIds() {
        nodeIds = getIds("AC-GROUP", "NODENM", "node");
    }

    /**
     * The NQLAT count only decides whether lateral names are loaded at all; a failed read counts
     * as zero laterals.
     */
    private void loadLateralIds() {
        int nCount;

        // number of lateral discharge stations
        int[] intBuffer = new int[1];

        // total number of lateral flows (h and q)
        err = NefisLib5.getNumericElements(dsc, "SI-GROUP", "NQLAT", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, 4, intBuffer);
        if (err == 0) {
            nCount = intBuffer[0];
        } else nCount = 0;

        // if there are lateral flows, then try to read the tbl file
        if (nCount > 0) lateralIds = getIds("AC-GROUP", "QLATNM", "qlat");
        else lateralIds = new String[0];
    }

    /**
     * Looks for "<tblName>.tbl" in the data file's directory and uses it when it exists;
     * otherwise, or when that yields null, falls back to the NEFIS string element.
     */
    private String[] getIds(String nefisGroup, String nefisElement, String tblName) {
        String[] ids = null;
        File tblFile = new File(file.getParentFile(), tblName + ".tbl");
        if (tblFile.exists()) ids = getIdsFromTblFile(tblFile);
        if (ids == null) ids = getIdsFromNefis(nefisGroup, nefisElement);

        // A null entry in either source is rejected; the message names the tbl path even when the
        // ids came from the NEFIS element.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == null) throw new RuntimeException(new StringBuilder("For SOBEK RURAL/URBAN/River you have to copy\n")
                    .append("node.tbl and qlat.tbl\n")
                    .append("These files are generated by the SOBEK parser.\n")
                    .append("An alternative cause would be: the SOBEK mda file is corrupt.\n")
                    .append(tblFile).toString());
        }
        return ids;
    }

    /**
     * Each name takes 40 characters, so the element size divided by 40 gives the count, e.g. 4000
     * gives 100 names; a zero count returns null to the caller.
     */
    private String[] getIdsFromNefis(String aGroupName, String anElementName) {
        int size = NefisLib5.getElementSize(dsc, anElementName) / 40;
        if (size == 0) return null;
        StringBuffer[] buffer = new StringBuffer[size];
        buffer[0] = new StringBuffer(40);
        err = NefisLib5.getStringElements(dsc, aGroupName, anElementName, NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 40, buffer);
        if (err != 0) throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        return ArrayConversionUtils.toStringArray(buffer);
    }

    /**
     * Reads one id per line; an IOException is printed and rethrown as a RuntimeException without
     * a cause.
     */
    private String[] getIdsFromTblFile(File tblFile) {
        ArrayList res = new ArrayList();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(tblFile));
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        try {
            String line;
            String id;
            while ((line = reader.readLine()) != null) {
                // The id is everything from character 19 onward, trimmed; a line shorter than 19
                // characters throws StringIndexOutOfBoundsException.
                id = line.substring(19).trim();
                res.add(id);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException();
            }
        }

        // Ids keep the line order of the file, so positions match the node or lateral order used
        // by the index arrays.
        return (String[]) res.toArray(new String[res.size()]);
    }

    /**
     * Reads station count, station numbers, slot count and the SAMPLE array, then derives
     * sampleTimeStep from the run time step and the prediction interval.
     */
    private void loadSampleData() {
        int sampleCount;

        int[] intBuffer = new int[1];
        float[] floatBuffer = new float[20];

        // number of sample stations
        err = NefisLib5.getNumericElements(dsc, "SI-GROUP", "NSAMP", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, 4, intBuffer);
        // A failed count read means no stations: sampleIds becomes empty and the method returns
        // before touching the other sample elements.
        if (err == 0) sampleCount = intBuffer[0];
        else sampleCount = 0;

        sampleIds = new int[sampleCount];
        if (sampleCount == 0) return;

        // loc numbers of sample stations (?)
        err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "SMPLOC", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, 4 * sampleCount, sampleIds);
        if (err != 0) throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());

        // number of sample time steps
        err = NefisLib5.getNumericElements(dsc, "SI-GROUP", "NTSAM", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, 4, intBuffer);
        if (err != 0) throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        sampleTimeStepCount = intBuffer[0];

        // actual sample stuff
        int size = sampleCount * sampleTimeStepCount;
        sampleData = new float[size];
        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "SAMPLE", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, sampleData);
        if (err != 0) throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        Arrays.fill(sampleData, MISSING_VALUE);

        // get run parameters (KALPAR(1) prediction interval in timesteps, 0 means: no predictions, just write one sample every N timesteps, DELTAT (seconds?)
        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, 20 * 4, floatBuffer);
        if (err != 0) throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        // FLWRUN entry 5 holds the run time step in seconds, as getRunDeltaT also reads it, and is
        // turned into milliseconds, e.g. 60 gives 60000.
        long sobekTimeStep = Math.round(floatBuffer[5]) * 1000L;

        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "KALPAR", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, 20 * 4, floatBuffer);
        if (err != 0) throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());

        // prediction interval in SOBEK time steps
        int predictionInterval = (int) floatBuffer[0];
        if (predictionInterval == -1) return;
        // Slot spacing in milliseconds, e.g. 60000 ms times an interval of 5 gives 300000.
        sampleTimeStep = sobekTimeStep * predictionInterval;
    }

    /**
     * NODE holds 4 ints per node; the third column is a one-based boundary number that becomes
     * zero-based, so a stored 0 turns into -1.
     */
    private void loadBoundaryIndices() {
        int size = NefisLib5.getElementSize(dsc, "NODE");
        final int COLUMN_COUNT = 4;
        int[] buffer = new int[size];
        err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "NODE", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, buffer);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        boundaryIndices = new int[size / COLUMN_COUNT];
        for (int i = 0; i < size / COLUMN_COUNT; i++) {
            boundaryIndices[i] = buffer[2 + i * COLUMN_COUNT] - 1;
        }
    }

    /**
     * QBDPAR holds 3 ints per boundary; the third column is the one-based discharge table number.
     */
    private void loadQBoundaryTableIndices() {
        int size = NefisLib5.getElementSize(dsc, "QBDPAR");
        final int COLUMN_COUNT = 3;
        int[] buffer = new int[size];
        err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "QBDPAR", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, buffer);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        qBoundaryTableIndices = new int[size / COLUMN_COUNT];
        for (int i = 0; i < size / COLUMN_COUNT; i++) {
            qBoundaryTableIndices[i] = buffer[2 + i * COLUMN_COUNT] - 1;
        }
    }

    /**
     * HBDPAR holds 3 ints per boundary; the third column is the one-based level table number.
     */
    private void loadHBoundaryTableIndices() {
        int size = NefisLib5.getElementSize(dsc, "HBDPAR");
        final int COLUMN_COUNT = 3;
        int[] buffer = new int[size];
        err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "HBDPAR", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, buffer);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        hBoundaryTableIndices = new int[size / COLUMN_COUNT];
        for (int i = 0; i < size / COLUMN_COUNT; i++) {
            hBoundaryTableIndices[i] = buffer[2 + i * COLUMN_COUNT] - 1;
        }
    }

    /**
     * QLTPAR holds 9 floats per lateral; the third column is the one-based table number, truncated
     * before the shift to zero-based.
     */
    private void loadLateralQTableIndices() {
        int size = NefisLib5.getElementSize(dsc, "QLTPAR");
        final int COLUMN_COUNT = 9;
        float[] buffer = new float[size];
        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "QLTPAR", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, buffer);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        qLateralTableIndices = new int[size / COLUMN_COUNT];
        for (int i = 0; i < size / COLUMN_COUNT; i++) {
            qLateralTableIndices[i] = (int) buffer[2 + i * COLUMN_COUNT] - 1;
        }
    }

    /**
     * NTAB holds 4 ints per table: row count, one-based time column start and one-based value
     * column start; the fourth column is not read.
     */
    private void loadTablesPointers() {
        int size = NefisLib5.getElementSize(dsc, "NTAB");
        final int COLUMN_COUNT = 4;
        int[] buffer = new int[size];
        err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "NTAB", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, buffer);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        tableLengths = new int[size / COLUMN_COUNT];
        xStartIndices = new int[size / COLUMN_COUNT];
        yStartIndices = new int[size / COLUMN_COUNT];
        for (int i = 0; i < size / COLUMN_COUNT; i++) {
            tableLengths[i] = buffer[i * COLUMN_COUNT];
            xStartIndices[i] = buffer[1 + i * COLUMN_COUNT] - 1;
            yStartIndices[i] = buffer[2 + i * COLUMN_COUNT] - 1;
        }
    }

    /**
     * The element definition reports the stored value width; 8 bytes means doubles are read and
     * narrowed to tableData, any other width is read straight into tableData as 4-byte floats.
     */
    private void loadTableData() {
        int size = NefisLib5.getElementSize(dsc, "TABLE");
        StringBuffer type = new StringBuffer(20);
        StringBuffer quantity = new StringBuffer(20);
        StringBuffer unit = new StringBuffer(20);
        StringBuffer description = new StringBuffer(80);
        int[] elementSize = new int[10];
        int[] dimensionCount = new int[10];
        int[] countsArray = new int[10];
        err = NefisLib5.getElementDefinition(dsc, new StringBuffer("TABLE"), type, elementSize, quantity, unit, description, dimensionCount, countsArray);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        tableData = new float[size];
        tableDataDouble = null;
        if (elementSize[0] == 8) {
            tableDataDouble = new double[size];
            err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "TABLE", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 8, tableDataDouble);
            if (err != 0) {
                throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
            }
            // Narrowing to float can drop precision, and saveTableData writes these float values
            // back into the double array.
            for (int i = 0; i < tableData.length; i++) {
                tableData[i] = (float) tableDataDouble[i];
            }
        } else {
            err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "TABLE", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, tableData);
            if (err != 0) {
                throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
            }
        }
    }

    /**
     * Writes TABLE back in the width it was read in; only called from close() when tableChanged is
     * set.
     */
    private void saveTableData() {
        if (tableDataDouble == null) {
            err = NefisLib5.putNumericElements(dsc, "AR-GROUP", "TABLE", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, tableData);
        } else {
            for (int i = 0; i < tableData.length; i++) {
                tableDataDouble[i] = tableData[i];
            }
            err = NefisLib5.putNumericElements(dsc, "AR-GROUP", "TABLE", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, tableDataDouble);
        }

        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }
    }

    /**
     * Only called from close() when sampleChanged is set; the whole SAMPLE array is written.
     */
    private void saveSampleData() {
        err = NefisLib5.putNumericElements(dsc, "AR-GROUP", "SAMPLE", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, sampleData);
        if (err != 0) throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
    }

    /**
     * Follows node, then boundary, then discharge table; a table number of -1 is not checked here
     * but is rejected by the range check in getTimeSeries.
     */
    public float[] getQBoundaryTimeSeries(String anId, int aSize) throws IOException {
        int nodeIndex = indexOf(nodeIds, anId);
        if (nodeIndex == -1) throw new IOException("NodeId does not exist\n" + anId);
        int boundaryIndex = boundaryIndices[nodeIndex];
        if (boundaryIndex == -1) throw new IOException(anId + " is not a valid boundary");
        int tableIndex = qBoundaryTableIndices[boundaryIndex];
        return getTimeSeries(anId, tableIndex, aSize);
    }

    /**
     * Same lookup as the discharge version but through the level table indices.
     */
    public float[] getHBoundaryTimeSeries(String anId, int aSize) throws IOException {
        int nodeIndex = indexOf(nodeIds, anId);
        if (nodeIndex == -1) throw new IOException("NodeId does not exist\n" + anId);
        int boundaryIndex = boundaryIndices[nodeIndex];
        if (boundaryIndex == -1) throw new IOException(anId + " is not a valid boundary");
        int tableIndex = hBoundaryTableIndices[boundaryIndex];
        return getTimeSeries(anId, tableIndex, aSize);
    }

    /**
     * Lateral ids map straight to a table number without the boundary step.
     */
    public float[] getQLateralTimeSeries(String anId, int aSize) throws IOException {
        int lateralIndex = indexOf(lateralIds, anId);
        if (lateralIndex == -1) throw new IOException("LateralId does not exist\n" + anId);
        int tableIndex = qLateralTableIndices[lateralIndex];
        return getTimeSeries(anId, tableIndex, aSize);
    }

    /**
     * Copies the first aSize entries of the table's value column, e.g. a value start of 100 and
     * aSize 5 gives tableData[100..104]; aSize above the row count is rejected.
     */
    public float[] getTimeSeries(String anId, int aTableIndex, int aSize) throws IOException {
        float[] res = new float[aSize];

        if (!MathUtils.inRange(aTableIndex, 0, tableLengths.length - 1)) {
            throw new IOException("Table for " + anId + " does not exist");
        }

        int startIndex = yStartIndices[aTableIndex];
        int length = tableLengths[aTableIndex];
        if (aSize > length) {
            throw new IOException(new StringBuilder("aSize > table length\n").append(aSize).append(" > ").append(length).append("\n").append("in table ").append(anId).toString());
        }

        System.arraycopy(tableData, startIndex, res, 0, aSize);
        return res;
    }

    /**
     * Writes values and a matching time column from the first row of the boundary's discharge
     * table; a -1 table number is rejected with its own message.
     */
    public void setQBoundaryTimeSeries(String anId, float[] values, long aTimeStep) throws IOException {
        int nodeIndex = indexOf(nodeIds, anId);
        if (nodeIndex == -1) throw new IOException(anId + " not found");
        int boundaryIndex = boundaryIndices[nodeIndex];
        if (boundaryIndex == -1) throw new IOException(anId + " is not a valid boundary");
        int tableIndex = qBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(anId + " has no discharge table");
        setTimeSeries(anId, tableIndex, values, aTimeStep);
    }

    /**
     * Writes from the first row of the table.
     */
    public void setQBoundaryTimeSeries(String anId, TimeSeriesArray array) throws IOException {
        setQBoundaryTimeSeries(anId, array, 0);
    }

    /**
     * Same lookup as the array-based discharge setter, then writes after skipping the given number
     * of leading rows.
     */
    public void setQBoundaryTimeSeries(String anId, TimeSeriesArray array, int skippedTimeStepCount) throws IOException {
        int nodeIndex = indexOf(nodeIds, anId);
        if (nodeIndex == -1) throw new IOException(anId + " not found");
        int boundaryIndex = boundaryIndices[nodeIndex];
        if (boundaryIndex == -1) throw new IOException(anId + " is not a valid boundary");
        int tableIndex = qBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(anId + " has no discharge table");
        setTimeSeries(anId, tableIndex, array, skippedTimeStepCount);
    }

    /**
     * The returned series is labelled with parameter "Q" and timed from the run parameters.
     */
    public TimeSeriesArray getQBoundaryTimeSeries(String anId) throws IOException {
        int nodeIndex = indexOf(nodeIds, anId);
        if (nodeIndex == -1) throw new IOException(anId + " not found");
        int boundaryIndex = boundaryIndices[nodeIndex];
        if (boundaryIndex == -1) throw new IOException(anId + " is not a valid boundary");
        int tableIndex = qBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(anId + " has no discharge table");
        return getTimeSeries(anId, "Q", tableIndex);
    }

    /**
     * A -1 level table number is not checked here; setTimeSeries rejects it through its range
     * check.
     */
    public void setHBoundaryTimeSeries(String anId, float[] values, long aTimeStep) throws IOException {
        int nodeIndex = indexOf(nodeIds, anId);
        if (nodeIndex == -1) throw new IOException(anId + " not found");
        int boundaryIndex = boundaryIndices[nodeIndex];
        if (boundaryIndex == -1) throw new IOException(anId + " is not a legal boundary");
        int tableIndex = hBoundaryTableIndices[boundaryIndex];
        setTimeSeries(anId, tableIndex, values, aTimeStep);
    }

    /**
     * Writes from the first row of the level table.
     */
    public void setHBoundaryTimeSeries(String anId, TimeSeriesArray array) throws IOException {
        setHBoundaryTimeSeries(anId, array, 0);
    }

    /**
     * Same lookup as the array-based level setter, then writes after skipping the given number of
     * leading rows.
     */
    public void setHBoundaryTimeSeries(String anId, TimeSeriesArray array, int skippedTimeStepCount) throws IOException {
        int nodeIndex = indexOf(nodeIds, anId);
        if (nodeIndex == -1) throw new IOException(anId + " not found");
        int boundaryIndex = boundaryIndices[nodeIndex];
        if (boundaryIndex == -1) throw new IOException(anId + " is not a legal boundary");
        int tableIndex = hBoundaryTableIndices[boundaryIndex];
        setTimeSeries(anId, tableIndex, array, skippedTimeStepCount);
    }

    /**
     * The returned series is labelled with parameter "H".
     */
    public TimeSeriesArray getHBoundaryTimeSeries(String anId) throws IOException {
        int nodeIndex = indexOf(nodeIds, anId);
        if (nodeIndex == -1) throw new IOException(anId + " not found");
        int boundaryIndex = boundaryIndices[nodeIndex];
        if (boundaryIndex == -1) throw new IOException(anId + " is not a valid boundary");
        int tableIndex = hBoundaryTableIndices[boundaryIndex];
        if (tableIndex == -1) throw new IOException(anId + " has no Level table");
        return getTimeSeries(anId, "H", tableIndex);
    }

    /**
     * Lateral lookup, then the same table write as the boundary setters.
     */
    public void setQLateralTimeSeries(String anId, float[] values, long aTimeStep) throws IOException {
        int lateralIndex = indexOf(lateralIds, anId);
        if (lateralIndex == -1) throw new IOException(anId + " not found");
        int tableIndex = qLateralTableIndices[lateralIndex];
        setTimeSeries(anId, tableIndex, values, aTimeStep);
    }

    /**
     * Writes from the first row of the lateral table.
     */
    public void setQLateralTimeSeries(String anId, TimeSeriesArray array) throws IOException {
        setQLateralTimeSeries(anId, array, 0);
    }

    /**
     * Lateral lookup, then writes after skipping the given number of leading rows.
     */
    public void setQLateralTimeSeries(String anId, TimeSeriesArray array, int skippedTimeStepCount) throws IOException {
        int lateralIndex = indexOf(lateralIds, anId);
        if (lateralIndex == -1) throw new IOException(anId + " not found");
        int tableIndex = qLateralTableIndices[lateralIndex];
        setTimeSeries(anId, tableIndex, array, skippedTimeStepCount);
    }

    /**
     * The returned series is labelled with parameter "L".
     */
    public TimeSeriesArray getQLateralTimeSeries(String anId) throws IOException {
        int lateralIndex = indexOf(lateralIds, anId);
        if (lateralIndex == -1) throw new IOException(anId + " not found");
        int tableIndex = qLateralTableIndices[lateralIndex];
        if (tableIndex == -1) throw new IOException(anId + " has no Level table");
        return getTimeSeries(anId, "L", tableIndex);
    }

    /**
     * The text id is parsed as an int and passed to the int overload, which treats it as a
     * one-based position.
     */
    public void setSampleTimeSeries(String anId, TimeSeriesArray array) throws IOException {
        int intId;
        try {
            intId = Integer.parseInt(anId);
        } catch (NumberFormatException e) {
            throw new IOException("The sample id should be an number");
        }
        setSampleTimeSeries(intId, array);
    }

    /**
     * The text id is parsed as an int and passed to the int overload, which treats it as a station
     * number.
     */
    public void setSampleTimeSeries(String id, float[] values, long aTimeStep) throws IOException {
        int intId;
        try {
            intId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new IOException("The sample id should be an number");
        }
        setSampleTimeSeries(intId, values, aTimeStep);
    }

    /**
     * Here id is a one-based position in sampleIds, not a station number. The series' time step
     * must be a SimpleEquidistantTimeStep or the cast throws. Values whose offset from the first
     * element is a whole multiple of sampleTimeStep go to slot offset/sampleTimeStep, e.g. 60000
     * ms steps with sampleTimeStep 300000 put elements 0, 5 and 10 into slots 0, 1 and 2; writing
     * stops at the first slot past sampleTimeStepCount.
     */
    public void setSampleTimeSeries(int id, TimeSeriesArray array) throws IOException {
        if (--id < 0 || id >= sampleIds.length)
            throw new IOException("Sample index does not exist: " + id);
        sampleChanged = true;
        SimpleEquidistantTimeStep timeStep = (SimpleEquidistantTimeStep) array.getTimeStep();
        for (int i = 0; i < array.size(); i++) {
            float value = array.getValue(i);
            long time = i * timeStep.getStepMillis();
            if (time % sampleTimeStep == 0) {
                int stepIndex = (int) (time / sampleTimeStep);
                if (stepIndex >= sampleTimeStepCount) return;
                if (Float.isNaN(value)) value = MISSING_VALUE;
                sampleData[id + stepIndex * sampleIds.length] = value;
            }
        }
    }

    /**
     * Here id is a station number searched in sampleIds; placement, NaN replacement and the stop
     * rule match the position-based overload, with aTimeStep as the spacing of values in
     * milliseconds.
     */
    public void setSampleTimeSeries(int id, float[] values, long aTimeStep) throws IOException {
        int sampleIndex = IntArrayUtils.indexOf(sampleIds, id);
        if (sampleIndex == -1) throw new IOException("Sample for " + id + " does not exist");
        sampleChanged = true;
        for (int i = 0; i < values.length; i++) {
            float value = values[i];
            long time = i * aTimeStep;
            if (time % sampleTimeStep == 0) {
                int stepIndex = (int) (time / sampleTimeStep);
                if (stepIndex >= sampleTimeStepCount) return;
                if (Float.isNaN(value)) value = MISSING_VALUE;
                sampleData[sampleIndex + stepIndex * sampleIds.length] = value;
            }
        }
    }

    /**
     * Fills the first values.length rows of the table's time and value columns; rows beyond that
     * keep their old contents.
     */
    private void setTimeSeries(String anId, int aTableIndex, float[] values, long aTimeStep) throws IOException {
        if (!MathUtils.inRange(aTableIndex, 0, tableLengths.length - 1)) {
            throw new IOException("Table for " + anId + " does not exist");
        }

        int length = tableLengths[aTableIndex];
        if (values.length > length) {
            throw new IOException(new StringBuilder("values.length > table length\n").append(values.length).append(" > ").append(length).append("\n").append("in table ").append(anId).toString());
        }
        int startIndexTime = xStartIndices[aTableIndex];
        int startIndex = yStartIndices[aTableIndex];
        
        // E.g. an aTimeStep of 3600000 ms and 3 values give times 0, 3600 and 7200 seconds.
        float[] times = relTimeArray(aTimeStep, values.length);

        System.arraycopy(times, 0, tableData, startIndexTime, values.length);
        System.arraycopy(values, 0, tableData, startIndex, values.length);
        tableChanged = true;
    }

    /**
     * Times come from the run parameters, not from the table's own time column: an equidistant
     * step of getRunDeltaT() seconds anchored at the run start. The period is cut to what the
     * table can hold, e.g. 10 rows at 60 s end 540 s after the start, and the i-th time is paired
     * with the i-th value.
     */
    private TimeSeriesArray getTimeSeries(String anId, String parId, int aTableIndex) throws IOException {
        if (!MathUtils.inRange(aTableIndex, 0, tableLengths.length - 1))
            throw new IOException("Table for " + anId + " does not exist");

        int length = tableLengths[aTableIndex];
        int startIndex = yStartIndices[aTableIndex];

        Period period = getRunPeriod();
        long startTime = period.getStartTime();
        SimpleEquidistantTimeStep timeStep = SimpleEquidistantTimeStep.getInstance(getRunDeltaT() * 1000, startTime);
        Period periodInTable = new Period(startTime, timeStep.nextTime(startTime, length - 1));
        if (periodInTable.getEndTime() < period.getEndTime()) period = periodInTable;

        DefaultTimeSeriesHeader seriesHeader = new DefaultTimeSeriesHeader();
        seriesHeader.setLocationId(anId);
        seriesHeader.setParameterId(parId);
        seriesHeader.setTimeStep(timeStep);
        TimeSeriesArray array = new TimeSeriesArray(seriesHeader, timeStep, length);

        long[] times = timeStep.createTimesArray(period);
        int n = times.length;
        for (int i = 0; i < n; i++)
            array.putValue(times[i], tableData[i + startIndex]);

        return array;
    }

    /**
     * Both columns start skippedTimeStepCount rows into the table, so size plus skip must fit the
     * row count, e.g. 5 values after skipping 2 need at least 7 rows; the written times restart at
     * 0 on the first written row.
     */
    private void setTimeSeries(String anId, int aTableIndex, TimeSeriesArray array, int skippedTimeStepCount) throws IOException {
        if (!MathUtils.inRange(aTableIndex, 0, tableLengths.length - 1))
            throw new IOException("Table for " + anId + " does not exist");
        int length = tableLengths[aTableIndex];
        if (array.size() + skippedTimeStepCount > length)
            throw new IOException(new StringBuilder("values.length > table length\n").append(array.size()).append(" > ").append(length).append("\n").append("in table ").append(anId).toString());
        int startIndexTime = xStartIndices[aTableIndex] + skippedTimeStepCount;
        int startIndex = yStartIndices[aTableIndex] + skippedTimeStepCount;
        SimpleEquidistantTimeStep timeStep = (SimpleEquidistantTimeStep) array.getTimeStep();
        float[] times = relTimeArray(timeStep.getStepMillis(), array.size());
        System.arraycopy(times, 0, tableData, startIndexTime, times.length);
        int n = array.size();
        for (int i = 0; i < n; i++)
            tableData[i + startIndex] = array.getValue(i);
        tableChanged = true;
    }

    /**
     * Case-insensitive, returns the first match; a null entry met before a match throws.
     */
    private static int indexOf(String[] anArray, String aString) throws IOException {
        for (int i = 0; i < anArray.length; i++) {
            if (anArray[i] == null) throw new IOException("Array of indices contains null strings\n");
            if (aString.equalsIgnoreCase(anArray[i])) return i;
        }
        return -1;
    }

    /**
     * Returns the whole FLWPAR element as read from the file, without caching.
     */
    public float[] getFlowParameters() {
        int size = NefisLib5.getElementSize(dsc, "FLWPAR");
        float[] pars = new float[size];
        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWPAR", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, pars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }
        return pars;
    }

    /**
     * The value count must equal the element's size, and the array is written straight to the file
     * rather than through the close() flags.
     */
    private void setFlowParameters(String dataId, float[] values) throws IOException {
        int size = NefisLib5.getElementSize(dsc, dataId);

        if (size != values.length) {
            throw new IOException(new StringBuilder("values.length != ").append(dataId).append(" array size\n").append(values.length).append(" > ").append(size).append("\n").append("in FLWPAR").toString());
        }

        err = NefisLib5.putNumericElements(dsc, "AR-GROUP", dataId, NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, values);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }
    }

    /**
     * Decodes FLWRUN as used here: entry 0 year, entry 1 month*100+day, entry 2 hour*100+minute,
     * entry 4 step count, entry 5 step seconds. E.g. 315 and 1430 give 15 March at 14:30 GMT, and
     * 1440 steps of 60 s put the end one day later.
     */
    public Period getRunPeriod() {
        int size = NefisLib5.getElementSize(dsc, "FLWRUN");
        float[] pars = new float[size];
        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, pars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        Calendar cal = new GregorianCalendar(DateUtils.GMT);
        cal.set(Calendar.YEAR, Math.round(pars[0]));
        cal.set(Calendar.MONTH, Math.round((pars[1] / 100)) - 1);
        cal.set(Calendar.DATE, Math.round((pars[1] % 100)));
        cal.set(Calendar.HOUR_OF_DAY, Math.round(pars[2]) / 100);
        cal.set(Calendar.MINUTE, Math.round((pars[2] % 100)));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();
        long nSteps = Math.round(pars[4]);
        long sobekTimeStep = Math.round(pars[5]);

        cal.add(Calendar.SECOND, (int) (nSteps * sobekTimeStep));
        long endTime = cal.getTimeInMillis();

        return new Period(startTime, endTime);
    }

    /**
     * The same FLWRUN entry 5 that getRunPeriod uses, in seconds; getTimeSeries turns it into
     * milliseconds.
     */
    public long getRunDeltaT() {
        int size = NefisLib5.getElementSize(dsc, "FLWRUN");
        float[] pars = new float[size];
        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, pars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        return Math.round(pars[5]);
    }

    /**
     * Returns the output step: multiplication of
     * internal step size and output step size.
     * These parameters can be set by the
     * setTimePars() method.
     * Value in seconds
     *
     * @return output step in seconds
     */
    public long getOutputStep() {
        // first get the internal step size
        int size = NefisLib5.getElementSize(dsc, "FLWRUN");
        float[] pars = new float[size];
        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, pars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }
        int internalStepSeconds = Math.round(pars[5]);

        // now get the number of output communacation nodes in the run-period
        size = NefisLib5.getElementSize(dsc, "HYRMAP");
        int[] intPars = new int[size];
        err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "HYRMAP", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, intPars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }
        // HYRMAP entry 2 is the spacing of output in internal steps, e.g. 10 steps of 60 s give
        // 600 seconds.
        int sobekOutputTimeStep = Math.round(intPars[2]);

        return sobekOutputTimeStep * internalStepSeconds;
    }

    /**
     * Sets the start time and the number of steps of the run, and the
     * output nodes in the hydraulic map. A node is a step at which
     * output is written.
     *
     * @param aStartTime     datetime object of the start
     * @param durationInSecs the total length of the duration
     */
    public void setTimePars(Date aStartTime, int durationInSecs) {
        // first set the start, end time and the number of steps into the flowfile
        int size = NefisLib5.getElementSize(dsc, "FLWRUN");
        float[] pars = new float[size];
        err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, pars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        // datetime for the start step in the flowfile
        Calendar cal = new GregorianCalendar(DateUtils.GMT);
        cal.setTime(aStartTime);
        // Encoded the way getRunPeriod decodes it, e.g. 15 March 14:30 gives 315 and 1430; seconds
        // and milliseconds of the start are dropped.
        pars[0] = cal.get(Calendar.YEAR);
        pars[1] = (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        pars[2] = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
        // set the time for the start of the simulation to zero
        pars[3] = 0;

        // set the number of iterations
        int internalStepSeconds = Math.round(pars[5]);
        // Integer division truncates, e.g. 86500 s at 60 s steps gives 1441 steps.
        pars[4] = durationInSecs / internalStepSeconds;

        // commit the change in the flowfile
        err = NefisLib5.putNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, pars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        // now write nodes to the hyrofile
        size = NefisLib5.getElementSize(dsc, "HYRMAP");
        int[] intPars = new int[size];
        err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "HYRMAP", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, size * 4, intPars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }

        // Output runs from step 0 to the run's last step.
        intPars[0] = 0; // start step
        intPars[1] = (int) pars[4]; // last step, counted from 0
        // An interval at or above the last step, or one that does not divide it evenly, becomes
        // the last step itself, so output is only at start and end; e.g. last step 1440 with
        // interval 7 leaves remainder 5 and becomes 1440, while interval 60 is kept.
        if (intPars[2] >= intPars[1]) { // set the time between two nodes in a maximal
            intPars[2] = intPars[1]; //   interval (start of the timed loop and the end)
        } else if (intPars[2] < intPars[1]) {
            int reminder = (intPars[1] % intPars[2]);
            if (reminder > 0) {
                intPars[2] = intPars[1];
            }
        }

        // commit the changes in the hydraulic map
        err = NefisLib5.putNumericElements(dsc, "AI-GROUP", "HYRMAP", NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, intPars);
        if (err != 0) {
            throw new RuntimeException("Failed to NEFIS file: error code " + NefisLib5.getErrorString());
        }
    }

    /**
     * Nodes whose boundary index is not -1, in node order, whether or not they have a table.
     */
    public String[] getBoundaryIds() {
        ArrayList res = new ArrayList();
        for (int i = 0; i < nodeIds.length; i++) {
            if (boundaryIndices[i] != -1) {
                res.add(nodeIds[i]);
            }
        }
        return (String[]) res.toArray(new String[res.size()]);
    }

    /**
     * Only boundaries whose position lies inside qBoundaryTableIndices and whose discharge table
     * number is not negative.
     */
    public String[] getQBoundaryIds() {
        ArrayList res = new ArrayList();
        int tableIndex;
        for (int i = 0; i < nodeIds.length; i++) {
            if (boundaryIndices[i] != -1 && qBoundaryTableIndices.length > boundaryIndices[i]) {
                tableIndex = qBoundaryTableIndices[boundaryIndices[i]];
                if (tableIndex >= 0) {
                    res.add(nodeIds[i]);
                }
            }
        }
        return (String[]) res.toArray(new String[res.size()]);
    }

    /**
     * Only boundaries whose position lies inside hBoundaryTableIndices and whose level table
     * number is not negative.
     */
    public String[] getHBoundaryIds() {
        ArrayList res = new ArrayList();
        int tableIndex;
        for (int i = 0; i < nodeIds.length; i++) {
            if (boundaryIndices[i] != -1 && hBoundaryTableIndices.length > boundaryIndices[i]) {
                tableIndex = hBoundaryTableIndices[boundaryIndices[i]];
                if (tableIndex >= 0) {
                    res.add(nodeIds[i]);
                }
            }
        }
        return (String[]) res.toArray(new String[res.size()]);


    }

    /**
     * Converts the step from milliseconds to whole seconds by truncation, e.g. 1500 ms gives times
     * 0, 1, 2 seconds; the first entry is always 0.
     */
    private float[] relTimeArray(long aTimeStep, int aLength) {
        float[] res = new float[aLength];
        long timeStepSec = aTimeStep / 1000;
        long time = 0;
        for (int i = 0; i < res.length; i++, time += timeStepSec) {
            res[i] = time;
        }
        return res;
    }
}
