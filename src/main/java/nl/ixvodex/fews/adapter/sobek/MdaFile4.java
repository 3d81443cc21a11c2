/*
 * Reads and edits a model database kept as a NEFIS file pair through NefisLib5: the given file
 * plus the file of the same name with the mdf extension. The constructor opens the pair and loads
 * everything it needs in one pass. That covers the id lists, the 1-based index records that lead
 * from a node, lateral, controller or trigger to a table, the table pointers, the shared table
 * data array and the sample settings. Series getters and setters then work only on these in-memory
 * arrays and set change flags, and close() writes the changed parts back before closing. Run-time
 * parameters such as the period and the output intervals are instead read from and written to the
 * file on every call.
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
import java.util.List;

import nl.ixvodex.lib.nefis.NefisLib5;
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
 * Holds one open NEFIS handle from construction until close(); edits to tables and samples reach
 * the file only when close() runs.
 */
public class MdaFile4
{
	/**
	 * Written into every sample slot at load, and in place of NaN values by the sample setters,
	 * which spell the same number as a literal.
	 */
	public static final float MISSING_VALUE = -999.999f;

	private File file;
	/**
	 * Descriptor array filled by NefisLib5.openFile and passed to every later NefisLib5 call.
	 */
	private int[] dsc = new int[2993];
	/**
	 * Status of the most recent NefisLib5 call; most readers treat any non-zero value as failure,
	 * while a few treat it as an absent element and carry on.
	 */
	private int err;

	/**
	 * Node ids in file order; position i here is position i in boundaryIndices and
	 * qhBoundaryIndices, and getBoundaryIds relies on that one-to-one match.
	 */
	private String[] nodeIds;

	/**
	 * Per node, the 0-based entry into sBoundaryTableIndices taken from the fourth int of its NODE
	 * record, or -1 when that int was 0.
	 */
	private int[] boundaryIndices;
	/**
	 * Per node, the 0-based entry into qBoundaryTableIndices and hBoundaryTableIndices taken from
	 * the third int of its NODE record, or -1 when that int was 0.
	 */
	private int[] qhBoundaryIndices;
	/**
	 * 0-based table numbers for discharge and level boundaries, indexed by the values in
	 * qhBoundaryIndices; -1 means no table.
	 */
	private int[] qBoundaryTableIndices;
	private int[] hBoundaryTableIndices;

	private String[] controllerIds;
	private String[] triggerIds;
	/**
	 * Per controller, the 0-based table number or -1; triggerIndices holds the same per trigger
	 * and stays null when no trigger name file exists.
	 */
	private int[] controllerIndices;
	private int[] triggerIndices;

	/**
	 * False when neither trigger.tbl nor parsen.seq sits next to the model file; triggerIds and
	 * triggerIndices are then left null.
	 */
	private boolean hasTriggerNames;
	private String[] lateralIds;
	private int[] qLateralTableIndices;

	/**
	 * Per table, the 0-based start of its x column (relative seconds) inside tableData;
	 * yStartIndices gives the start of its y column (values) and tableLengths its row count.
	 */
	private int[] xStartIndices;
	private int[] yStartIndices;
	private int[] tableLengths;
	/**
	 * All tables share this one float array. When the file stores doubles, tableDataDouble keeps
	 * the read buffer and is refilled from this array on save, and its being non-null is what
	 * marks double precision elsewhere.
	 */
	private float[] tableData;
	private double[] tableDataDouble;
	/**
	 * Set by every table write; close() then writes tableData and the NTAB pointers.
	 */
	private boolean tableChanged = false;

	/**
	 * Sample numbers read from SMPLOC; their count is the stride between time rows in sampleData.
	 */
	private int[] sampleIds;
	private int sampleTimeStepCount;
	/**
	 * Milliseconds between stored sample rows; stays 0 when the sample interval read from the file
	 * is -1.
	 */
	private long sampleTimeStep;
	/**
	 * Laid out by time row: the value of sample s at row t sits at s + t * sampleIds.length.
	 */
	private float[] sampleData;
	private boolean sampleChanged;
	/**
	 * Characters per id, both in NEFIS string elements and in the fixed-width columns of .tbl
	 * files.
	 */
	private int lengthStringId;
	private boolean isSobekRE;
	/**
	 * Becomes true only when the SBDPAR element reads without error; the salt getters and setters
	 * return early otherwise.
	 */
	private boolean isSaltActive;
	private int[] sBoundaryTableIndices;

	/**
	 * lengthStringId must be set before the loads because getIds uses it, and
	 * loadSBoundaryTableIndices decides isSaltActive before any salt access. Any failure closes
	 * the handle and rethrows as a RuntimeException carrying only the message. That close() writes
	 * nothing, since no change flag can be set yet.
	 */
	public MdaFile4(File file)
	{
		this.file = file;
		lengthStringId = 40;
		isSobekRE = true;
		isSaltActive = false;

		try
		{
			open();
			loadNodeIds();
			loadBoundaryIndices();
			loadQBoundaryTableIndices();
			loadHBoundaryTableIndices();
			loadSBoundaryTableIndices();
			loadLateralIds();
			loadLateralQTableIndices();
			loadTriggerIdsAndIndices();
			loadControllerIds();
			loadControllerTableIndices();
			loadTablesPointers();
			loadTableData();
			loadSampleData();
		}
		catch (Exception e)
		{
			close();
			throw new RuntimeException(e.getMessage());
		}
	}

	public MdaFile4(String path)
	{
		this(new File(path));
	}

	/**
	 * Both the given file and its sibling with the mdf extension must exist. The short path forms
	 * of both are handed to NefisLib5.openFile, and a non-zero status aborts construction.
	 */
	private void open()
	{
		if (!file.exists())
		{
			throw new RuntimeException("File not found\n" + file);
		}

		File fileWithOtherExtension = FileUtils.getFileWithOtherExtension(file, "mdf");
		if (!fileWithOtherExtension.exists())
		{
			throw new RuntimeException("File not found\n" + fileWithOtherExtension);
		}

		String shortPath = FileUtils.getShortPath(file);
		String shortPath1 = FileUtils.getShortPath(fileWithOtherExtension);

		err = NefisLib5.openFile(dsc, shortPath, shortPath1);

		if (err != 0)
		{
			throw new RuntimeException("Failed to open NEFIS file: error code " + NefisLib5.getErrorString());
		}
	}

	/**
	 * Table data is written before the NTAB pointers. Both come from the in-memory arrays, so row
	 * counts shortened by the setters are persisted together with the data. The status of the
	 * final close is stored in err but not checked.
	 */
	public void close()
	{
		if (tableChanged)
		{
			saveTableData();
			saveTablesPointers();
		}

		if (sampleChanged)
		{
			saveSampleData();
		}

		err = NefisLib5.closeFile(dsc);
	}

	public String[] getNodeIds()
	{
		return nodeIds;
	}

	public String[] getLateralIds()
	{
		return lateralIds;
	}

	// <editor-fold defaultstate="collapsed" desc="loadArrays">

	private void loadNodeIds()
	{
		// When node.tbl exists, each id starts at column 19 of its line; otherwise the ids come
		// from NODENM in AC-GROUP.
		nodeIds = getIds("AC-GROUP", "NODENM", "node", 19);
	}

	/**
	 * Reads the count NQLAT first; a failed read counts as zero, and zero yields an empty array
	 * without touching qlat.tbl or QLATNM.
	 */
	private void loadLateralIds()
	{
		int numLat = 0;

		int[] number = new int[1];
		err = NefisLib5.getNumericElements(dsc, "SI-GROUP", "NQLAT", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 4, number);
		if (err == 0)
		{
			numLat = number[0];
		}
		if (numLat > 0)
		{
			lateralIds = getIds("AC-GROUP", "QLATNM", "qlat", 19);
		}
		else
		{
			lateralIds = Clasz.strings.emptyArray();
		}
	}

	/**
	 * Same pattern as the laterals: NCONTR decides whether contrl.tbl or CONTRNAM is read at all.
	 */
	private void loadControllerIds()
	{
		int numContr = 0;
		int[] number = new int[1];
		err = NefisLib5.getNumericElements(dsc, "SI-GROUP", "NCONTR", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 4, number);
		if (err == 0)
		{
			numContr = number[0];
		}
		if (numContr > 0)
		{
			controllerIds = getIds("AC-GROUP", "CONTRNAM", "contrl", 19);
		}
		else
		{
			controllerIds = Clasz.strings.emptyArray();
		}
	}

	/**
	 * TRIGER holds ten ints per trigger. Names come from trigger.tbl at column 63, or else from
	 * the $trigger section of parsen.seq, and their count must equal the number of records. For
	 * trigger i, when int 5 of its record is 1, int 6 is its 1-based table number; for example
	 * triger[25] == 1 and triger[26] == 7 give triggerIndices[2] = 6. Otherwise the index is -1.
	 */
	private void loadTriggerIdsAndIndices()
	{

		int sizeTriger = NefisLib5.getElementSize(dsc, "TRIGER");
		int[] triger = new int[sizeTriger];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "TRIGER", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 4 * sizeTriger, triger);

		File tFile = new File(file.getParentFile(), "trigger.tbl");
		File sFile = new File(file.getParentFile(), "parsen.seq");

		hasTriggerNames = true;
		if (tFile.exists()) {
			try {
				triggerIds = getIdsFromTblFile(tFile, 63);
			}
			catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		else if (sFile.exists()) {
			try {
				triggerIds = getIdsFromSeqFile(sFile, "$trigger");
			}
			catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		else {
			hasTriggerNames = false;
		}

		if (hasTriggerNames) {
			if (sizeTriger != 10 * triggerIds.length)
				throw new RuntimeException("Table of trigger names does not match the information in the NEFIS file");

			triggerIndices = new int[triggerIds.length];
			for (int i = 0; i < triggerIndices.length; i++) {
				if (triger[10 * i + 5] == 1) {
					triggerIndices[i] = triger[10 * i + 6] - 1;
				} else {
					triggerIndices[i] = -1;
				}
			}
		}
	}

	/**
	 * A .tbl file beside the model file takes precedence over the NEFIS element and, when found,
	 * clears isSobekRE. Every resulting id must be non-null, or the whole load fails with
	 * instructions about the parser files.
	 */
	private String[] getIds(String groupName, String elementName, String fileName, int position)
	{
		String[] id = null;
		File file = new File(this.file.getParentFile(), fileName + ".tbl");

		if (file.exists())
		{
			isSobekRE = false;
			try
			{
				id = getIdsFromTblFile(file, position);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e.getMessage(), e);
			}
		}

		if (id == null)
		{
			id = getIdsFromNefis(groupName, elementName);
		}

		for (int i = 0; i < id.length; i++)
		{
			if (id[i] == null)
			{
				throw new RuntimeException("For SOBEK RURAL/URBAN/River you have to copy\n" +
					"node.tbl, trigger.tbl and qlat.tbl\n" +
					"These files are generated by the SOBEK parser.\n" +
					"An alternative cause would be: the SOBEK mda file is corrupt.\n" + file);
			}
		}
		return id;
	}

	/**
	 * The element size divided by lengthStringId gives the id count, for example 400 / 40 = 10
	 * ids; a count of zero returns null. Only the first buffer is created before the string read.
	 */
	private String[] getIdsFromNefis(String groupName, String elementName)
	{
		int sizeName = NefisLib5.getElementSize(dsc, elementName);
		int num = sizeName / lengthStringId;
		if (num == 0)
		{
			return null;
		}
		StringBuffer[] name = new StringBuffer[num];
		name[0] = new StringBuffer(lengthStringId);

		err = NefisLib5.getStringElements(dsc, groupName, elementName, NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, num * lengthStringId, name);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		return ArrayConversionUtils.toStringArray(name);
	}

	/**
	 * Each line yields the lengthStringId characters that start at position, trimmed, so a line
	 * shorter than position + lengthStringId makes substring throw. I/O errors are printed and
	 * rethrown without a message.
	 */
	private String[] getIdsFromTblFile(File file, int position)
	{
		ArrayList<String> ids = new ArrayList<>();
		if (!file.exists())
		{
			throw new RuntimeException("For SOBEK Rural you have to copy\n" +
				"node.tbl and qlat.tbl\n" +
				"These files are generated by the SOBEK parser.\n" + file);
		}

		BufferedReader bufferedReader = null;
		try
		{
			bufferedReader = new BufferedReader(new FileReader(file));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
		try
		{
			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				ids.add(line.substring(position, position + lengthStringId).trim());
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
		finally
		{
			try
			{
				bufferedReader.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new RuntimeException();
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Skips lines until one equals section exactly. It then takes the second space-separated token
	 * of each line until a line starting with $ or the end of the file; for example "3 TRIG_A 1"
	 * adds TRIG_A. If the section is absent, the first loop stops at the end of the file and the
	 * result is empty.
	 */
	private String[] getIdsFromSeqFile(File file, String section)
	{
		ArrayList<String> ids = new ArrayList<>();
		String line = null;

		if (!file.exists())
		{
			throw new RuntimeException("For SOBEK RE you have to copy\n" +
				"parsen.seq\n" +
				"This file is generated by the SOBEK parser.\n" + file);
		}

		BufferedReader bufferedReader = null;
		try
		{
			bufferedReader = new BufferedReader(new FileReader(file));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
		try
		{
			line = "";
			while (line != null &&
					!line.equals(section))
			{
				line = bufferedReader.readLine();
			}

			// Moves past the section header line itself before collecting ids.
			line = bufferedReader.readLine();
			while (line != null &&
							!line.startsWith("$"))
			{
				// split uses a single space, so two spaces in a row give an empty token.
				String[] idx = line.split(" ");
				ids.add(idx[1]);
				line = bufferedReader.readLine();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
		finally
		{
			try
			{
				bufferedReader.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new RuntimeException();
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * NSAMP gives the sample count. If the read fails the count stays 0, sampleIds is then empty
	 * and nothing else is loaded; otherwise sampleData is sized as count times the NTSAM row
	 * count.
	 */
	private void loadSampleData()
	{
		int maxSample = 0;
		int sampleInterval = 0;

		int[] number = new int[1];
		err = NefisLib5.getNumericElements(dsc, "SI-GROUP", "NSAMP", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 4, number);

		if (err == 0)
		{
			maxSample = number[0];
		}

		sampleIds = new int[maxSample];

		if (maxSample == 0)
			return;

		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "SMPLOC", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 4 * maxSample, sampleIds);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		err = NefisLib5.getNumericElements(dsc, "SI-GROUP", "NTSAM", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		sampleTimeStepCount = number[0];

		int sizeSample = maxSample * sampleTimeStepCount;
		sampleData = new float[sizeSample];

		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "SAMPLE", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, sizeSample * 4, sampleData);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		// This overwrites the values just read, so every slot starts as MISSING_VALUE, and only
		// values set later through the sample setters reach the file on close.
		Arrays.fill(sampleData, MISSING_VALUE);

		float[] runPars = new float[20];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 80, runPars);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		// FLWRUN[5] is the model step in seconds, the same field getRunDeltaT returns, converted
		// to milliseconds here.
		long sampleBaseInterval = Math.round(runPars[5]) * 1000L;

		float[] lokPars = new float[20];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "KALPAR", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 80, lokPars);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		sampleInterval = (int) lokPars[0];

		if (sampleInterval == -1)
		{
			// meetpunten niet aktief
			return;
		}

		// For example, a 60 s model step with KALPAR[0] = 10 gives a sample step of 600000 ms.
		sampleTimeStep = sampleBaseInterval * sampleInterval;
	}

	/**
	 * NODE holds four ints per node, and ints 2 and 3 are 1-based references, so a stored 0
	 * becomes -1 meaning "not this kind of boundary". For node 1 the two references sit at
	 * number[6] and number[7].
	 */
	private void loadBoundaryIndices()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "NODE");
		int elementsPerStation = 4;

		int[] number = new int[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "NODE", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		qhBoundaryIndices = new int[arraySize / elementsPerStation];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			qhBoundaryIndices[i] = number[2 + i * elementsPerStation] - 1;
		}

		boundaryIndices = new int[arraySize / elementsPerStation];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			boundaryIndices[i] = number[3 + i * elementsPerStation] - 1;
		}
	}

	/**
	 * Three ints per QBDPAR record; the third is the 1-based table number, stored 0-based.
	 */
	private void loadQBoundaryTableIndices()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "QBDPAR");
		int elementsPerStation = 3;

		int[] number = new int[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "QBDPAR", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		qBoundaryTableIndices = new int[arraySize / elementsPerStation];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			qBoundaryTableIndices[i] = number[2 + i * elementsPerStation] - 1;
		}
	}

	/**
	 * Same layout and conversion as QBDPAR, for level boundaries.
	 */
	private void loadHBoundaryTableIndices()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "HBDPAR");
		int elementsPerStation = 3;

		int[] number = new int[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "HBDPAR", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		hBoundaryTableIndices = new int[arraySize / elementsPerStation];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			hBoundaryTableIndices[i] = number[2 + i * elementsPerStation] - 1;
		}
	}

	/**
	 * SBDPAR is a float element with five values per record, and the fourth holds the table
	 * number. A failed read is not an error: it leaves salt inactive and sBoundaryTableIndices
	 * null.
	 */
	private void loadSBoundaryTableIndices()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "SBDPAR");
		int elementsPerStation = 5;

		float[] number = new float[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "SBDPAR", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);

		if (err != 0)
		{
			return;
		}

		isSaltActive = true;

		sBoundaryTableIndices = new int[arraySize / elementsPerStation];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			sBoundaryTableIndices[i] = (int) number[3 + i * elementsPerStation] - 1;
		}
	}

	/**
	 * Nine floats per QLTPAR record; the third, truncated to int, is the 1-based table number.
	 */
	private void loadLateralQTableIndices()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "QLTPAR");
		int elementsPerStation = 9;

		float[] number = new float[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "QLTPAR", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		qLateralTableIndices = new int[arraySize / elementsPerStation];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			qLateralTableIndices[i] = (int) number[2 + i * elementsPerStation] - 1;
		}
	}

	/**
	 * Seventeen floats per controller, and the first value selects which position holds the
	 * 1-based table number: type 1 uses 5, type 2 uses 6, types 3 and 4 use 8, and anything else
	 * uses 5. For controller 1 of type 2 that is nControllers[23]. Results that end up negative
	 * become -1.
	 */
	private void loadControllerTableIndices()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "CONTRL");
		int elementsPerStation = 17;

		float[] nControllers = new float[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "CONTRL", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, nControllers);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		controllerIndices = new int[arraySize / elementsPerStation];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			controllerIndices[i] = -1;
			int type = (int) nControllers[0 + i * elementsPerStation];
			int indexPos = 5;
			switch (type)
			{
			case 1:
				indexPos = 5;
				break;
			case 2:
				indexPos = 6;
				break;
			case 3:
			case 4:
				indexPos = 8;
				break;
			default:
				break;
			}
			controllerIndices[i] = (int) nControllers[indexPos + i * elementsPerStation] - 1;
			if (controllerIndices[i] < 0)
				controllerIndices[i] = -1;
		}
	}

	/**
	 * Four ints per NTAB record: the row count, the 1-based start of the x column and the 1-based
	 * start of the y column; the fourth int is not read.
	 */
	private void loadTablesPointers()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "NTAB");
		int elementsPerStation = 4;

		int[] number = new int[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "NTAB", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		tableLengths = new int[arraySize / elementsPerStation];
		xStartIndices = new int[arraySize / elementsPerStation];
		yStartIndices = new int[arraySize / elementsPerStation];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			tableLengths[i] = number[i * elementsPerStation];
			xStartIndices[i] = number[1 + i * elementsPerStation] - 1;
			yStartIndices[i] = number[2 + i * elementsPerStation] - 1;
		}
	}

	/**
	 * Rebuilds NTAB with the record count taken from the current element size, adding 1 back to
	 * each stored start.
	 */
	private void saveTablesPointers()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "NTAB");
		int elementsPerStation = 4;

		int[] number = new int[arraySize];
		for (int i = 0; i < arraySize / elementsPerStation; i++)
		{
			number[i * elementsPerStation] = tableLengths[i];
			number[1 + i * elementsPerStation] = xStartIndices[i] + 1;
			number[2 + i * elementsPerStation] = yStartIndices[i] + 1;
		}

		err = NefisLib5.putNumericElements(dsc, "AI-GROUP", "NTAB", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
	}

	/**
	 * The element definition is fetched only for type[0], which selects the read path below. In
	 * the double case the buffer is kept so saveTableData can write doubles back.
	 */
	private void loadTableData()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "TABLE");

		StringBuffer mstGroup = new StringBuffer(20);
		StringBuffer unit = new StringBuffer(20);
		StringBuffer description = new StringBuffer(20);
		StringBuffer description2 = new StringBuffer(80);
		int[] type = new int[10];
		int[] dimension = new int[10];
		int[] dimensionSize = new int[10];
		dimension[0] = 5;
		err = NefisLib5.getElementDefinition(dsc, new StringBuffer("TABLE"), mstGroup, type,
			unit, description, description2, dimension, dimensionSize);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		tableData = new float[arraySize];
		tableDataDouble = null;
		// 4 bytes per value: single precision table, otherwise double precision
		if (type[0] == 4)
		{
			err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "TABLE", NefisLib5.newCellSelector(),
				NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, tableData);
			if (err != 0)
			{
				throw new RuntimeException("Failed to NEFIS file: error code " + err);
			}
		}
		else
		{
			tableDataDouble = new double[arraySize];
			err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "TABLE", NefisLib5.newCellSelector(),
				NefisLib5.DEFAULT_SEQUENCE, arraySize * 8, tableDataDouble);
			if (err != 0)
			{
				throw new RuntimeException("Failed to NEFIS file: error code " + err);
			}
			for (int i = 0; i < tableData.length; i++)
			{
				tableData[i] = (float) tableDataDouble[i];
			}
		}
	}

	/**
	 * Writes back in the precision the file uses; in the double case every value written is the
	 * float held in tableData, widened to double.
	 */
	private void saveTableData()
	{
		if (tableDataDouble == null)
		{
			err = NefisLib5.putNumericElements(dsc, "AR-GROUP", "TABLE", NefisLib5.newCellSelector(),
				NefisLib5.DEFAULT_SEQUENCE, tableData);
		}
		else
		{
			for (int i = 0; i < tableData.length; i++)
			{
				tableDataDouble[i] = tableData[i];
			}
			err = NefisLib5.putNumericElements(dsc, "AR-GROUP", "TABLE", NefisLib5.newCellSelector(),
				NefisLib5.DEFAULT_SEQUENCE, tableDataDouble);
		}
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
	}

	/**
	 * Writes the whole sample block; close() calls it only after a sample setter has run.
	 */
	private void saveSampleData()
	{
		err = NefisLib5.putNumericElements(dsc, "AR-GROUP", "SAMPLE", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, sampleData);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
	}

	// </editor-fold>

	public float[] getQBoundaryTimeSeries(String nodeId, int arraysize) throws IOException
	{
		// Follows node, then qh boundary, then discharge table; a -1 table index is rejected by
		// the range check in getTimeSeries.
		int aIndex = indexOf(nodeIds, nodeId);
		if (aIndex == -1)
		{
			throw new IOException("NodeId does not exist\n" + nodeId);
		}

		int bIndex = qhBoundaryIndices[aIndex];
		if (bIndex == -1)
			throw new IOException(nodeId + " is not a valid boundary");
		int tbIndex = qBoundaryTableIndices[bIndex];

		return getTimeSeries(nodeId, tbIndex, arraysize);
	}

	/**
	 * Returns an empty array when salt is inactive; salt boundaries go through boundaryIndices,
	 * not qhBoundaryIndices.
	 */
	public float[] getSBoundaryTimeSeries(String nodeId, int arraysize) throws IOException
	{
		if (!isSaltActive)
		{
			return Clasz.floats.emptyArray();
		}

		int aIndex = indexOf(nodeIds, nodeId);
		if (aIndex == -1)
		{
			throw new IOException("NodeId does not exist\n" + nodeId);
		}

		int bIndex = boundaryIndices[aIndex];
		int tbIndex = sBoundaryTableIndices[bIndex];

		return getTimeSeries(nodeId, tbIndex, arraysize);
	}



	/**
	 * Same chain as the discharge getter, ending in hBoundaryTableIndices.
	 */
	public float[] getHBoundaryTimeSeries(String nodeId, int arraysize) throws IOException
	{
		int aIndex = indexOf(nodeIds, nodeId);
		if (aIndex == -1)
		{
			throw new IOException("NodeId does not exist\n" + nodeId);
		}

		int bIndex = qhBoundaryIndices[aIndex];
		if (bIndex == -1)
			throw new IOException(nodeId + " is not a valid boundary");
		int tbIndex = hBoundaryTableIndices[bIndex];

		return getTimeSeries(nodeId, tbIndex, arraysize);
	}

	/**
	 * Laterals index qLateralTableIndices directly by their position in lateralIds.
	 */
	public float[] getQLateralTimeSeries(String qLatId, int arraysize) throws IOException
	{
		int aIndex = indexOf(lateralIds, qLatId);
		if (aIndex == -1)
		{
			throw new IOException("LateralId does not exist\n" + qLatId);
		}
		int tbIndex = qLateralTableIndices[aIndex];

		return getTimeSeries(qLatId, tbIndex, arraysize);
	}


	/**
	 * Copies the first arraysize y values of the table. Asking for more than its current row count
	 * throws, and the x column is not read.
	 */
	public float[] getTimeSeries(String nodeId, int tbIndex, int arraysize) throws IOException
	{
		float[] data = new float[arraysize];
		if (!MathUtils.inRange(tbIndex, 0, tableLengths.length - 1))
		{
			throw new IOException("Table for " + nodeId + " does not exist");
		}
		int yStartIndex = yStartIndices[tbIndex];

		int tableLength = tableLengths[tbIndex];
		if (arraysize > tableLength)
		{
			throw new IOException("aSize > table length\n" + arraysize + " > " + tableLength + "\n" + "in table " + nodeId);
		}

		System.arraycopy(tableData, yStartIndex, data, 0, arraysize);
		return data;
	}

	/**
	 * Each link of the chain must be valid, or the IOException names the link that failed.
	 */
	public void setQBoundaryTimeSeries(String qBndId, float[] data, long timeStepMillis) throws IOException
	{
		int aIndex = indexOf(nodeIds, qBndId);
		if (aIndex == -1)
		{
			throw new IOException(qBndId + " not found");
		}

		int bIndex = qhBoundaryIndices[aIndex];
		if (bIndex == -1)
		{
			throw new IOException(qBndId + " is not a valid boundary");
		}

		int tbIndex = qBoundaryTableIndices[bIndex];
        if (tbIndex == -1)
        {
            throw new IOException(qBndId + " has no discharge table");
        }

		setTimeSeries(qBndId, tbIndex, data, timeStepMillis);
	}

	/**
	 * Does nothing at all when salt is inactive.
	 */
	public void setSBoundaryTimeSeries(String sBndId, float[] data, long timeStepMillis) throws IOException
	{
		if (!isSaltActive)
		{
			return;
		}

		int aIndex = indexOf(nodeIds, sBndId);
		if (aIndex == -1)
		{
			throw new IOException(sBndId + " not found");
		}

		int bIndex = boundaryIndices[aIndex];
		if (bIndex == -1)
		{
			throw new IOException(sBndId + " is not a valid boundary");
		}

		int tbIndex = sBoundaryTableIndices[bIndex];
		if (tbIndex == -1)
		{
			throw new IOException(sBndId + " has no salt table");
		}

		setTimeSeries(sBndId, tbIndex, data, timeStepMillis);
	}

	/**
	 * Delegates with offset 0, so the series is written from the first table row.
	 */
	public void setQBoundaryTimeSeries(String qBndId, TimeSeriesArray data) throws IOException
	{
		setQBoundaryTimeSeries(qBndId, data, 0);
	}

	public void setSBoundaryTimeSeries(String sBndId, TimeSeriesArray data) throws IOException
	{
		setSBoundaryTimeSeries(sBndId, data, 0);
	}

	/**
	 * Same lookups as the float[] variant; offset moves the rows written inside the table.
	 */
	public void setQBoundaryTimeSeries(String qBndId, TimeSeriesArray data, int offset) throws IOException
	{
		int aIndex = indexOf(nodeIds, qBndId);
		if (aIndex == -1)
		{
			throw new IOException(qBndId + " not found");
		}

		int bIndex = qhBoundaryIndices[aIndex];
		if (bIndex == -1)
		{
			throw new IOException(qBndId + " is not a valid boundary");
		}

		int tbIndex = qBoundaryTableIndices[bIndex];
		if (tbIndex == -1)
		{
			throw new IOException(qBndId + " has no discharge table");
		}

		setTimeSeries(qBndId, tbIndex, data, offset);
	}

	public void setSBoundaryTimeSeries(String sBndId, TimeSeriesArray data, int offset) throws IOException
	{
		if (!isSaltActive)
		{
			return;
		}

		int aIndex = indexOf(nodeIds, sBndId);
		if (aIndex == -1)
		{
			throw new IOException(sBndId + " not found");
		}

		int bIndex = boundaryIndices[aIndex];
		if (bIndex == -1)
		{
			throw new IOException(sBndId + " is not a valid boundary");
		}

		int tbIndex = sBoundaryTableIndices[bIndex];
		if (tbIndex == -1)
		{
			throw new IOException(sBndId + " has no salt table");
		}

		setTimeSeries(sBndId, tbIndex, data, offset);
	}

	public void setControllerTimeSeries(String id, TimeSeriesArray data) throws IOException
	{
		setControllerTimeSeries(id, data, 0);
	}

	/**
	 * Controllers whose type gave no positive table number carry -1 and are rejected here.
	 */
	public void setControllerTimeSeries(String id, TimeSeriesArray data, int offset) throws IOException
	{
		int aIndex = indexOf(controllerIds, id);
		if (aIndex == -1)
		{
			throw new IOException(id + " not found");
		}
		int tbIndex = controllerIndices[aIndex];
		if (tbIndex == -1)
		{
			throw new IOException(id + " is a controller of a type that does not have a timeseries table");
		}

		setTimeSeries(id, tbIndex, data, offset);
	}

	public void setTriggerTimeSeries(String id, TimeSeriesArray data) throws IOException
	{
		setTriggerTimeSeries(id, data, 0);
	}

	public void setTriggerTimeSeries(String id, TimeSeriesArray data, int offset) throws IOException
	{
		// Looks up the trigger names as loaded; each trigger's table comes from its TRIGER record.
		int aIndex = indexOf(triggerIds, id);
		if (aIndex == -1)
		{
			throw new IOException(id + " not found");
		}
		int tbIndex = triggerIndices[aIndex];
		if (tbIndex == -1)
		{
			throw new IOException(id + " is a trigger of a type that does not have a timeseries table");
		}

		setTimeSeries(id, tbIndex, data, offset);
	}

	/**
	 * Only the first WFRICT record, ints 0 to 2, is consulted. velDir picks the reference: 0 uses
	 * wfrict[1] and 1 uses wfrict[2], each 1-based; for example wfrict[2] = 12 with velDir 1
	 * writes table 11. When both are 0 the database holds no wind tables.
	 */
	public void setWindVelocityDirectionTimeSeries(String id, int velDir, TimeSeriesArray data) throws IOException
	{
		int[] number = new int[1];
		err = NefisLib5.getNumericElements(dsc, "SI-GROUP", "NBRAN", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, 4, number);
		if (err == 0)
		{
			int branch = number[0];
			// WFRICT holds three ints per branch, so NBRAN sets the buffer size.
			int[] wfrict = new int[3 * branch];
			err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "WFRICT", NefisLib5.newCellSelector(),
				NefisLib5.DEFAULT_SEQUENCE, 12 * branch, wfrict);
			if (err != 0)
			{
				throw new IOException("Error reading the wind option data");
			}
			if (wfrict[1] == 0 && wfrict[2] == 0)
			{
				throw new IOException("The SOBEK model database has not been prepared for wind conditions");
			}

			setTimeSeries(id, wfrict[1 + velDir] - 1, data, 0);
		}
		else
		{
			throw new IOException("Error reading the number of branches");
		}
	}

	/**
	 * Builds a timed series labelled Q from the discharge table.
	 */
	public TimeSeriesArray getQBoundaryTimeSeries(String qBndId) throws IOException
	{
		int aIndex = indexOf(nodeIds, qBndId);
		if (aIndex == -1)
			throw new IOException(qBndId + " not found");

		int bIndex = qhBoundaryIndices[aIndex];
		if (bIndex == -1)
			throw new IOException(qBndId + " is not a valid boundary");

		int tbIndex = qBoundaryTableIndices[bIndex];
		if (tbIndex == -1)
			throw new IOException(qBndId + " has no discharge table");

		return getTimeSeries(qBndId, "Q", tbIndex);
	}

	/**
	 * Returns null rather than an empty series when salt is inactive.
	 */
	public TimeSeriesArray getSBoundaryTimeSeries(String sBndId) throws IOException
	{
		if (!isSaltActive)
		{
			return null;
		}
		int aIndex = indexOf(nodeIds, sBndId);
		if (aIndex == -1)
			throw new IOException(sBndId + " not found");

		int bIndex = boundaryIndices[aIndex];
		if (bIndex == -1)
			throw new IOException(sBndId + " is not a valid boundary");

		int tbIndex = sBoundaryTableIndices[bIndex];
		if (tbIndex == -1)
			throw new IOException(sBndId + " has no salt table");

		return getTimeSeries(sBndId, "S", tbIndex);
	}

    /**
     * There is no -1 check on the level table here; setTimeSeries rejects such an index through
     * its range check.
     */
    public void setHBoundaryTimeSeries(String hBndId, float[] data, long timeStepMillis) throws IOException
	{
		int aIndex = indexOf(nodeIds, hBndId);
		if (aIndex == -1)
		{
			throw new IOException(hBndId + " not found");
		}

		int bIndex = qhBoundaryIndices[aIndex];
		if (bIndex == -1)
		{
			throw new IOException(hBndId + " is not a legal boundary");
		}

		setTimeSeries(hBndId, hBoundaryTableIndices[bIndex], data, timeStepMillis);
	}

    public void setHBoundaryTimeSeries(String hBndId, TimeSeriesArray data) throws IOException
	{
		setHBoundaryTimeSeries(hBndId, data, 0);
	}

    public void setHBoundaryTimeSeries(String hBndId, TimeSeriesArray data, int offset) throws IOException
	{
		int aIndex = indexOf(nodeIds, hBndId);
		if (aIndex == -1)
		{
			throw new IOException(hBndId + " not found");
		}

		int bIndex = qhBoundaryIndices[aIndex];
		if (bIndex == -1)
		{
			throw new IOException(hBndId + " is not a legal boundary");
		}

		setTimeSeries(hBndId, hBoundaryTableIndices[bIndex], data, offset);
	}

    public TimeSeriesArray getHBoundaryTimeSeries(String hBndId) throws IOException
	{
		int aIndex = indexOf(nodeIds, hBndId);
		if (aIndex == -1)
			throw new IOException(hBndId + " not found");

		int bIndex = qhBoundaryIndices[aIndex];
		if (bIndex == -1)
			throw new IOException(hBndId + " is not a valid boundary");

		int tbIndex = hBoundaryTableIndices[bIndex];
		if (tbIndex == -1)
			throw new IOException(hBndId + " has no Level table");

        // Labelled H.
        return getTimeSeries(hBndId, "H", tbIndex);
	}

    /**
     * A -1 table index is left to the range check in setTimeSeries.
     */
    public void setQLateralTimeSeries(String qLatId, float[] data, long timeStepMillis) throws IOException
    {
        int aIndex = indexOf(lateralIds, qLatId);
        if (aIndex == -1)
        {
            throw new IOException(qLatId + " not found");
        }
        int tbIndex = qLateralTableIndices[aIndex];
        setTimeSeries(qLatId, tbIndex, data, timeStepMillis);
    }

    public void setQLateralTimeSeries(String qLatId, TimeSeriesArray data) throws IOException
    {
        setQLateralTimeSeries(qLatId, data, 0);
    }

    public void setQLateralTimeSeries(String qLatId, TimeSeriesArray data, int offset) throws IOException
    {
        int aIndex = indexOf(lateralIds, qLatId);
        if (aIndex == -1)
        {
            throw new IOException(qLatId + " not found");
        }
        int tbIndex = qLateralTableIndices[aIndex];
        setTimeSeries(qLatId, tbIndex, data, offset);
    }

    public TimeSeriesArray getQLateralTimeSeries(String latId) throws IOException
    {
        int aIndex = indexOf(lateralIds, latId);
        if (aIndex == -1)
            throw new IOException(latId + " not found");

        int tbIndex = qLateralTableIndices[aIndex];
        if (tbIndex == -1)
            throw new IOException(latId + " has no Level table");

        // Labelled L.
        return getTimeSeries(latId, "L", tbIndex);
    }

	/**
	 * The text must parse as an int, which is then used as a 1-based position among the samples,
	 * not looked up in sampleIds.
	 */
	public void setSampleTimeSeries(String id, TimeSeriesArray data) throws IOException
	{
		int sampleId;
		try
		{
			sampleId = Integer.parseInt(id);
		}
		catch (NumberFormatException e)
		{
			throw new IOException("The sample id should be an number");
		}
		setSampleTimeSeries(sampleId, data);
	}

	/**
	 * Here the parsed number is looked up among sampleIds, unlike the TimeSeriesArray variant,
	 * which treats it as a position.
	 */
	public void setSampleTimeSeries(String id, float[] data, long timeStepMillis) throws IOException
	{
		int sampleId;
		try
		{
			sampleId = Integer.parseInt(id);
		}
		catch (NumberFormatException e)
		{
			throw new IOException("The sample id should be an number");
		}

		setSampleTimeSeries(sampleId, data, timeStepMillis);
	}

	/**
	 * Converts the position to 0-based. Value i lies at i times the series step from the start,
	 * and only times that are exact multiples of sampleTimeStep are stored, at row time /
	 * sampleTimeStep. For example, with sampleTimeStep 600000 and a 300000 ms series, values 0, 2
	 * and 4 go to rows 0, 1 and 2 and the odd values are skipped. Writing stops at the first row
	 * at or beyond sampleTimeStepCount.
	 */
	public void setSampleTimeSeries(int idIndex, TimeSeriesArray data) throws IOException
	{
		idIndex--;
		if (idIndex < 0 || idIndex >= sampleIds.length)
		{
			throw new IOException("Sample index does not exist: " + idIndex);
		}

		sampleChanged = true;
		// The cast throws ClassCastException for a series whose time step is not a
		// SimpleEquidistantTimeStep.
		SimpleEquidistantTimeStep timeStep = (SimpleEquidistantTimeStep) data.getTimeStep();
		for (int i = 0; i < data.size(); i++)
		{
			float val = data.getValue(i);
			long time = i * timeStep.getStepMillis();
			if (time % sampleTimeStep != 0)
				continue;
			int timeStepIndex = (int) (time / sampleTimeStep);
			if (timeStepIndex >= sampleTimeStepCount)
			{
				break;
			}

			if (Float.isNaN(val))
			{
				val = -999.999f;
			}
			// Row timeStepIndex starts at timeStepIndex * sampleIds.length.
			sampleData[idIndex + timeStepIndex * sampleIds.length] = val;
		}
	}

	/**
	 * Finds the sample by its number in sampleIds, then maps values exactly as the TimeSeriesArray
	 * variant does, with timeStepMillis as the spacing.
	 */
	public void setSampleTimeSeries(int id, float[] data, long timeStepMillis) throws IOException
	{
		int idIndex = IntArrayUtils.indexOf(sampleIds, id);
		if (idIndex == -1)
		{
			throw new IOException("Sample for " + id + " does not exist");
		}

		sampleChanged = true;
		for (int i = 0; i < data.length; i++)
		{
			float val = data[i];
			// timeStepMillis is long, so the product is computed in long.
			long time = i * timeStepMillis;
			if (time % sampleTimeStep != 0)
				continue;
			int timeStepIndex = (int) (time / sampleTimeStep);
			if (timeStepIndex >= sampleTimeStepCount)
			{
				break;
			}

			if (Float.isNaN(val))
			{
				val = -999.999f;
			}
			sampleData[idIndex + timeStepIndex * sampleIds.length] = val;
		}

	}

	/**
	 * Writes relative times into the x column, as 0, step, 2 * step and so on in whole seconds,
	 * and the values into the y column. It then sets the table's row count to data.length. Because
	 * that count can shrink, a later, longer write to the same table is rejected by the length
	 * check. The changes stay in memory until close().
	 */
	private void setTimeSeries(String id, int tbIndex, float[] data, long timeStepMillis) throws IOException
	{
		if (!MathUtils.inRange(tbIndex, 0, tableLengths.length - 1))
		{
			throw new IOException("Table for " + id + " does not exist");
		}

		int tableLength = tableLengths[tbIndex];
		int dataLength = data.length;
		if (dataLength > tableLength)
		{
			throw new IOException("values.length > table length\n" + dataLength + " > " + tableLength + "\n" + "in table " +
				id);
		}

		int xStart = xStartIndices[tbIndex];
		int yStart = yStartIndices[tbIndex];
		float[] relTime = relTimeArray(timeStepMillis, data.length);
		System.arraycopy(relTime, 0, tableData, xStart, data.length);
		System.arraycopy(data, 0, tableData, yStart, data.length);
		tableLengths[tbIndex] = data.length;
		tableChanged = true;
	}

	/**
	 * Times are not read from the x column: the series starts at the run start and steps by
	 * getRunDeltaT seconds, and value i is y row i. For example, a 3600 s step and 25 rows give
	 * data up to t0 + 24 h, so a 48 h run period is cut to that end, while a shorter run period is
	 * kept as it is.
	 */
	private TimeSeriesArray getTimeSeries(String nodeId, String parId, int tbIndex) throws IOException
	{
		if (!MathUtils.inRange(tbIndex, 0, tableLengths.length - 1))
			throw new IOException("Table for " + nodeId + " does not exist");

		int tableLength = tableLengths[tbIndex];
		int yStartIndex = yStartIndices[tbIndex];

		Period runPeriod = getRunPeriod();
		long t0 = runPeriod.getStartTime();
		SimpleEquidistantTimeStep timeStep = SimpleEquidistantTimeStep.getInstance(getRunDeltaT() * 1000L, t0);
		// Advancing tableLength - 1 steps gives the time of the last row.
		Period dataPeriod = new Period(t0, timeStep.nextTime(t0, tableLength - 1));
		if (dataPeriod.getEndTime() < runPeriod.getEndTime())
		{
			runPeriod = dataPeriod;
		}
		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setLocationId(nodeId);
		header.setParameterId(parId);
		header.setTimeStep(timeStep);

		TimeSeriesArray result = new TimeSeriesArray(header, timeStep, tableLength);
		long[] times = timeStep.createTimesArray(runPeriod);
		for (int i = 0, timesLength = times.length; i < timesLength; i++)
		{
			long time = times[i];
			result.putValue(time, tableData[i + yStartIndex]);
		}
		return result;
	}

	/**
	 * offset moves both column starts, and size + offset rows must fit in the current count; for
	 * example, 10 values at offset 5 need at least 15 rows. Relative times restart at 0 at the
	 * offset row, and the stored row count becomes the series size alone.
	 */
	private void setTimeSeries(String nodeId, int tbIndex, TimeSeriesArray timeSeries, int offset) throws IOException
	{
		if (!MathUtils.inRange(tbIndex, 0, tableLengths.length - 1))
			throw new IOException("Table for " + nodeId + " does not exist");

		int tableLength = tableLengths[tbIndex];
		if (timeSeries.size() + offset > tableLength)
		{
			throw new IOException("values.length > table length\n" + timeSeries.size() + " > " + tableLength + "\n" + "in table " +
				nodeId);
		}

		int xStart = xStartIndices[tbIndex] + offset;
		int yStart = yStartIndices[tbIndex] + offset;
		float[] relTime = relTimeArray(((SimpleEquidistantTimeStep) timeSeries.getTimeStep()).getStepMillis(), timeSeries.size());
		System.arraycopy(relTime, 0, tableData, xStart, relTime.length);
		for (int i = 0, timesLength = timeSeries.size(); i < timesLength; i++)
		{
			tableData[i + yStart] = timeSeries.getValue(i);
		}
		tableLengths[tbIndex] = timeSeries.size();
		tableChanged = true;
	}

	/**
	 * Case-insensitive linear search that returns the first match, or -1 if none; a null entry met
	 * before a match throws.
	 */
	private static int indexOf(String[] a, String key) throws IOException
	{
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] == null)
				throw new IOException("Array of indices contains null strings\n");
			if (key.equalsIgnoreCase(a[i]))
			{
				return i;
			}
		}
		return -1;
	}

	// <editor-fold defaultstate="collapsed" desc="Get and set methods">

	public float[] getFlowParameters()
	{
		// Reads the whole FLWPAR float element from the file on each call, into a new array.
		int length = NefisLib5.getElementSize(dsc, "FLWPAR");
		float[] flwPar = new float[length];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWPAR", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, length * 4, flwPar);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		return flwPar;
	}

	/**
	 * Replaces a whole float element of AR-GROUP by name. The array length must equal the element
	 * size, and the write goes to the file at once, not at close().
	 */
	private void setFlowParameters(String parName, float[] par) throws IOException
	{
		int length = NefisLib5.getElementSize(dsc, parName);
		if (length != par.length)
		{
			throw new IOException("values.length != " + parName + " array size\n" +
				par.length + " > " + length + "\n" + "in FLWPAR");
		}
		err = NefisLib5.putNumericElements(dsc, "AR-GROUP", parName, NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, par);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
	}

	/**
	 * FLWRUN packs the start as the year in [0], month * 100 + day in [1] and hour * 100 + minute
	 * in [2], the layout setTimePars writes. For example, 315 and 1430 give 15 March, 14:30 GMT.
	 * The end adds [4] steps of [5] seconds, for example 48 * 3600 = 172800 s.
	 */
	public Period getRunPeriod()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "FLWRUN");
		float[] number = new float[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		Calendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
		calendar.set(Calendar.YEAR, Math.round(number[0]));
		// Calendar months are 0-based, hence the -1; 1231 / 100 = 12.31 rounds to 12, which
		// becomes December.
		calendar.set(Calendar.MONTH, Math.round(number[1] / 100) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Math.round(number[1] % 100));
		calendar.set(Calendar.HOUR_OF_DAY, Math.round(number[2]) / 100);
		calendar.set(Calendar.MINUTE, Math.round(number[2] % 100));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long startDate = calendar.getTimeInMillis();
		// The product is taken in long, then narrowed to int seconds for Calendar.add.
		calendar.add(Calendar.SECOND, (int) ((long) Math.round(number[4]) * Math.round(number[5])));
		long endDate = calendar.getTimeInMillis();
		return new Period(startDate, endDate);
	}

	public long getRunDeltaT()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "FLWRUN");
		float[] number = new float[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		// The model time step in seconds, FLWRUN[5].
		return Math.round(number[5]);
	}

	/**
	 * HYRTIM starts with an offset n, and the interval in model steps sits at [n + 3]; multiplying
	 * by FLWRUN[5] gives seconds. For example, n = 2, numberKalm[5] = 6 and a 600 s step give
	 * 3600. A missing HYRTIM (size <= 1) falls back to the map step, and that cannot loop, since
	 * getMapOutputStep calls back here only when HYRTIM exists.
	 */
	public long getHisOutputStep()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "FLWRUN");
		float[] number = new float[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		int mdaStepSeconds = Math.round(number[5]);

		int arraySizeKalm = NefisLib5.getElementSize(dsc, "HYRTIM");

		if (arraySizeKalm <= 1)
		{
			return getMapOutputStep();
		}
		int[] numberKalm = new int[arraySizeKalm];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "HYRTIM", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySizeKalm * 4, numberKalm);
		if (err != 0)
		{
			throw new RuntimeException("Failed to EFIS file: error code " + err);
		}
		int kalmSteps = numberKalm[1 + numberKalm[0] + 2];
		return Math.round(kalmSteps) * mdaStepSeconds;
	}

	/**
	 * HYRMAP[2] is the map interval in model steps. Without HYRMAP, double-precision tables raise
	 * an error; otherwise the his step is used if HYRTIM exists, and with neither element no
	 * output step is known.
	 */
	public long getMapOutputStep()
	{
		int arraySize = NefisLib5.getElementSize(dsc, "FLWRUN");
		float[] number = new float[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		int mdaStepSeconds = Math.round(number[5]);

		int arraySizeMap = NefisLib5.getElementSize(dsc, "HYRMAP");
		if (arraySizeMap <= 1)
		{
			if (tableDataDouble != null)
			{
				throw new RuntimeException("Sobek Rural/Urban HYRMAP should always be set");
			}

			int arraySizeKalm = NefisLib5.getElementSize(dsc, "HYRTIM");
			if (arraySizeKalm > 1)
			{
				return getHisOutputStep();
			}

			throw new RuntimeException("No output set");
		}
		int[] numberMap = new int[arraySizeMap];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "HYRMAP", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySizeMap * 4, numberMap);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		int mapSteps = numberMap[2];
		return Math.round(mapSteps) * mdaStepSeconds;
	}

	/**
	 * Writes the start date in the packed layout getRunPeriod reads, sets [3] to 0 and sets [4] to
	 * the number of model steps. The period must be at least one step and a whole multiple of it:
	 * 86400 s with a 3600 s step gives 24, while 5400 s is refused. The FLWRUN write and the
	 * output window updates go to the file at once.
	 */
	public void setTimePars(Date startDate, int periodSeconds)
	{
		int arraySize = NefisLib5.getElementSize(dsc, "FLWRUN");
		float[] number = new float[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		Calendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
		// The date is split into fields in GMT, matching getRunPeriod.
		calendar.setTime(startDate);
		number[0] = calendar.get(Calendar.YEAR);
		number[1] = (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
		number[2] = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
		number[3] = 0;
		int delt = Math.round(number[5]);
		if (periodSeconds < delt) {
			throw new RuntimeException("Period to be computed (" + periodSeconds + " seconds) < internal model time step" + " (" + delt + " seconds).");
		}
		if (periodSeconds % delt != 0) {
			throw new RuntimeException("Period to be computed (" + periodSeconds + " seconds) is not a multiple of" + " the internal model time step (" + delt + " seconds).");
		}
		number[4] = periodSeconds / delt;

		err = NefisLib5.putNumericElements(dsc, "AR-GROUP", "FLWRUN", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, number);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		// The new step count in number[4] becomes the end of each output window.
		setHyrTim(number);
		setHyrMap(number);
		if (isSaltActive)
		{
			setSalTim(number);
			setSalMap(number);
		}
	}

	/**
	 * The window fields sit after the offset n held in [0]: the start at n + 1 is reset to 0 and
	 * the end at n + 2 becomes the step count. The interval at n + 3 is widened to the end when it
	 * reaches or exceeds it or does not divide it. For example, with an end of 24, an interval of
	 * 6 stays, while 5 or 30 becomes 24.
	 */
	private void setHyrTim(float[] number)
	{
		int arraySize = NefisLib5.getElementSize(dsc, "HYRTIM");

		if (arraySize <= 1)
			return;
		int[] numberKalm = new int[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "HYRTIM", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, numberKalm);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}

		int offset = numberKalm[0];
		int start = offset + 1;
		int end = offset + 2;
		int interval = offset + 3;
		numberKalm[start] = 0;
		numberKalm[end] = (int) number[4];
		if (numberKalm[interval] >= numberKalm[end])
		{
			numberKalm[interval] = numberKalm[end];
		}
		else if (numberKalm[interval] < numberKalm[end] && numberKalm[end] % numberKalm[interval] > 0)
		{
			numberKalm[interval] = numberKalm[end];
		}
		err = NefisLib5.putNumericElements(dsc, "AI-GROUP", "HYRTIM", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, numberKalm);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
	}

	/**
	 * Same rule as setHyrTim, with the start, end and interval at [0], [1] and [2].
	 */
	private void setHyrMap(float[] number)
	{
		int arraySize = NefisLib5.getElementSize(dsc, "HYRMAP");
		if (arraySize <= 1)
			return;
		int[] numberMap = new int[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "HYRMAP", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, numberMap);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		numberMap[0] = 0;
		numberMap[1] = (int) number[4];
		if (numberMap[2] >= numberMap[1])
		{
			numberMap[2] = numberMap[1];
		}
		else if (numberMap[2] < numberMap[1] && numberMap[1] % numberMap[2] > 0)
		{
			numberMap[2] = numberMap[1];
		}
		err = NefisLib5.putNumericElements(dsc, "AI-GROUP", "HYRMAP", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, numberMap);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
	}

	/**
	 * Same layout and rule as setHyrTim, applied to SALTIM.
	 */
	private void setSalTim(float[] number)
	{
		int arraySize = NefisLib5.getElementSize(dsc, "SALTIM");

		if (arraySize <= 1)
			return;
		int[] numberKalm = new int[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "SALTIM", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, numberKalm);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		int offset = numberKalm[0];
		int start = offset + 1;
		int end = offset + 2;
		int interval = offset + 3;
		numberKalm[start] = 0;
		numberKalm[end] = (int) number[4];
		if (numberKalm[interval] >= numberKalm[end])
		{
			numberKalm[interval] = numberKalm[end];
		}
		else if (numberKalm[interval] < numberKalm[end] && numberKalm[end] % numberKalm[interval] > 0)
		{
			numberKalm[interval] = numberKalm[end];
		}
		err = NefisLib5.putNumericElements(dsc, "AI-GROUP", "SALTIM", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, numberKalm);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
	}

	/**
	 * Same layout and rule as setHyrMap, applied to SALMAP.
	 */
	private void setSalMap(float[] number)
	{
		int arraySize = NefisLib5.getElementSize(dsc, "SALMAP");
		if (arraySize <= 1)
		{
			return;
		}
		int[] numberMap = new int[arraySize];
		err = NefisLib5.getNumericElements(dsc, "AI-GROUP", "SALMAP", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, arraySize * 4, numberMap);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
		numberMap[0] = 0;
		numberMap[1] = (int) number[4];
		if (numberMap[2] >= numberMap[1])
		{
			numberMap[2] = numberMap[1];
		}
		else if (numberMap[2] < numberMap[1] && numberMap[1] % numberMap[2] > 0)
		{
			numberMap[2] = numberMap[1];
		}
		err = NefisLib5.putNumericElements(dsc, "AI-GROUP", "SALMAP", NefisLib5.newCellSelector(),
			NefisLib5.DEFAULT_SEQUENCE, numberMap);
		if (err != 0)
		{
			throw new RuntimeException("Failed to NEFIS file: error code " + err);
		}
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Id and index array methods">

	public String[] getBoundaryIds()
	{
		// Nodes whose boundaryIndices entry is not -1, in node order.
		List<String> bndIds = new ArrayList<>();
		for (int i = 0; i < nodeIds.length; i++)
		{
			if (boundaryIndices[i] != -1)
			{
				bndIds.add(nodeIds[i]);
			}
		}

		return bndIds.toArray(new String[bndIds.size()]);
	}

	public String[] getQBoundaryIds()
	{
		// A node counts as a discharge boundary only if its qh reference is set, lies inside
		// qBoundaryTableIndices and points at a table index of 0 or more.
		List<String> bndIds = new ArrayList<>();
		for (int i = 0; i < nodeIds.length; i++)
		{
			if (qhBoundaryIndices[i] != -1 &&
				qBoundaryTableIndices.length > qhBoundaryIndices[i] &&
				qBoundaryTableIndices[qhBoundaryIndices[i]] >= 0)
			{
				bndIds.add(nodeIds[i]);
			}
		}

		return bndIds.toArray(new String[bndIds.size()]);
	}

	public String[] getHBoundaryIds()
	{
		// Same test as the discharge list, against hBoundaryTableIndices.
		List<String> bndIds = new ArrayList<>();
		for (int i = 0; i < nodeIds.length; i++)
		{
			if (qhBoundaryIndices[i] != -1 &&
				hBoundaryTableIndices.length > qhBoundaryIndices[i] &&
				hBoundaryTableIndices[qhBoundaryIndices[i]] >= 0)
			{
				bndIds.add(nodeIds[i]);
			}
		}

		return bndIds.toArray(new String[bndIds.size()]);
	}

	// </editor-fold>

	private float[] relTimeArray(long timeStepMillis, int arraySize)
	{
		// Relative times in whole seconds, starting at 0. The millisecond step is divided by 1000
		// with truncation, so 3600000 gives 0, 3600, 7200, and 1500 gives steps of 1.
		float[] relTime = new float[arraySize];
		long timeStep = timeStepMillis / 1000;
		long time = 0;
		for (int i = 0; i < relTime.length; i++)
		{
			relTime[i] = (float) time;
			time += timeStep;
		}
		return relTime;
	}
}
