package nl.ixvodex.fews.adapter.sobek;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.lib.nefis.NefisLib5;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * RdaFile4 class. Reads and writes elements of a SOBEK rda NEFIS file and its rdf definition file.
 */
public class RdaFile4 {

	public static final float MISSING_VALUE = -999.999f;

	private File file;
	/**
	 * A single descriptor holds both the data file and the definition file (same base name,
	 * extension rdf); every NefisLib5 call takes it.
	 */
	private int[] dsc = new int[2993];
	private int err;
	
	private final String FLOWRESGROUP = "FLOW-RES-GROUP";
	private final String WATERLEVEL = "H2";
	private final String DISCHARGE = "Q2";
	private final String TIMESTAMP = "ISTEP";

	/**
	 * Opens at once. Unlike RdaFile, it does not call close when opening fails.
	 */
	public RdaFile4(File file) {
		this.file = file;
		open();
	}

	public RdaFile4(String filename) {
		this(new File(filename));
	}

	/**
	 * Opens RdaFile
	 */
	private void open() {

		if (!file.exists())
			throw new RuntimeException("File not found\n" + file);

		File definitionFile = FileUtils.getFileWithOtherExtension(file, "rdf");
		if (!definitionFile.exists())
			throw new RuntimeException("File not found\n" + definitionFile);

		
		String dataFileName = FileUtils.getShortPath(file);
		String definitionFileName = FileUtils.getShortPath(definitionFile);

		err = NefisLib5.openFile(dsc, dataFileName, definitionFileName);
		if (err != 0)
			throw new RuntimeException("Failed to open NEFIS file: " 
					+ "error code "	+ err);
			
	}

	/**
	 * Writes date and time to the rda file
	 * 
	 * @param startDate Date to write
	 */
	public void writeTimeStamp(Date startDate) {
		
		// Example: 2011-03-05 14:30:15 GMT gives istep0 = 20110305 and istep1 = 14300000; seconds
		// are always written as zeros.
		FastDateFormat format = FastDateFormat.getInstance("yyyyMMdd", TimeZoneUtils.GMT, Locale.US, null); 
		int istep0 = Integer.parseInt(format.format(startDate));
		format = FastDateFormat.getInstance("HHmm0000", TimeZoneUtils.GMT, Locale.US, null);
		int istep1 = Integer.parseInt(format.format(startDate));
		
		// The time step [ISTEP] is stored as 2 integers: yyyyMMdd and HHmm0000
		NefisLib5.putNumericElements(dsc, FLOWRESGROUP, TIMESTAMP, NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, new int[] {istep0, istep1});
		// The KALMAN-RES-GROUP gets the same stamp as the FLOW-RES-GROUP.
		NefisLib5.putNumericElements(dsc, "KALMAN-RES-GROUP", TIMESTAMP, NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, new int[] {istep0, istep1});
	}

	/**
	 * Reads date and time from the rda file
	 * 
	 * @return Date built from the stored time step values
	 */
	public Date readTimeStamp() {
		
		int nrOfBytes = NefisLib5.getElementSize(dsc, TIMESTAMP);
		int[] timeStamp = new int[nrOfBytes];
		err = NefisLib5.getNumericElements(dsc, FLOWRESGROUP, TIMESTAMP, NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, nrOfBytes * 4, timeStamp);
		if (err != 0)
			throw new RuntimeException("Failed to read NEFIS element " + TIMESTAMP + ": "
					+ "error code " + err);
		// The time step [ISTEP] is stored as 2 integers: yyyyMMdd and HHmm0000 (GMT)
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calendar.clear();
		calendar.set(timeStamp[0] / 10000, (timeStamp[0] / 100) % 100 - 1, timeStamp[0] % 100,
				timeStamp[1] / 1000000, (timeStamp[1] / 10000) % 100, 0);
		return calendar.getTime();
	}
	/**
	 * Gets array of float elements
	 * 
	 * @param elementName The name of the element
	 * @return float[] Array of float elements, null when the element has no size
	 */
	public float[] getFloatElements(String elementName){
		
		int nrOfBytes = NefisLib5.getElementSize(dsc, elementName);
		// An element of size 0 yields null, not an empty array.
		if (nrOfBytes == 0)
			return null;
		
		float[] waterLevels = new float[nrOfBytes];
		err = NefisLib5.getNumericElements(dsc, FLOWRESGROUP, elementName, NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, nrOfBytes * 4, waterLevels);
		if (err != 0)
			throw new RuntimeException("Failed to read NEFIS element " + elementName + ": "
					+ "error code " + err);
		return waterLevels;
	}
	
	/**
	 * Sets array of float elements
	 * 
	 * @param elementName The name of the element
	 * @param data The values to write
	 */
	public void setFloatElements(String elementName, float[] data){
		
		// Writes only when the element size equals data.length; any other length returns silently
		// without writing.
		int nrOfBytes = NefisLib5.getElementSize(dsc, elementName);
		if (nrOfBytes == 0)
			return;
		if (nrOfBytes != data.length)
			return;
		
		err = NefisLib5.putNumericElements(dsc, FLOWRESGROUP, elementName, NefisLib5.newCellSelector(), NefisLib5.DEFAULT_SEQUENCE, data);
		if (err != 0)
			throw new RuntimeException("Failed to write NEFIS element " + elementName + ": "
					+ "error code " + err);
	}

	public void close() {
		err = NefisLib5.closeFile(dsc);
	}

	public String[] getIds() {
		String[] ids = new String[3];
		ids[0] = TIMESTAMP;
		ids[1] = WATERLEVEL;
		ids[2] = DISCHARGE;
		return ids;
	}

	public String getDischargeId() {
		return DISCHARGE;
	}

	

	
}
