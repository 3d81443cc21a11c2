package nl.ixvodex.fews.adapter.AlarmModelAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameter;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.pi.modelparameters.PiModelParametersReader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.UnmodifiableDate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adapter to write DBAM config parameters to spi file
 */
public class DBamParameterAdapter {
	private static final Logger log = LogManager.getLogger();
	private FastDateFormat fastDateFormat = null;
	private final PiRunFileReader piRunFileReader;

	/**
	 * Constants are processed in declaration order by updateParameterFile. Each is looked up in
	 * the model parameters by its constant name but written to the spi file under
	 * getOutputString(), so SimulationPeriod is read as "SimulationPeriod" and written as
	 * "SimulatiePeriode".
	 */
	public enum AlarmModelParameterKey {
		SimulationDescription(PiModelParameter.Type.STRING),
		Rivername(PiModelParameter.Type.STRING),
		Position(PiModelParameter.Type.DOUBLE),
		BankType(PiModelParameter.Type.STRING),
		SpillDate(PiModelParameter.Type.STRING),
		DecayRate(PiModelParameter.Type.DOUBLE),
		FloaterType(PiModelParameter.Type.BOOLEAN),
		SpillDuration(PiModelParameter.Type.DOUBLE),
		SpillMass(PiModelParameter.Type.DOUBLE),
		UserDispersion(PiModelParameter.Type.DOUBLE),
		Substance(PiModelParameter.Type.STRING),
		SimulationDate(PiModelParameter.Type.STRING),
		SimulationPeriod(PiModelParameter.Type.DOUBLE, "SimulatiePeriode"),
		;

		private PiModelParameter.Type type;
		private String toStringValue;

		public PiModelParameter.Type getType() {
			return type;
		}

		public String getOutputString() {
				// Without an explicit output name, the constant name itself is the key in the
				// file.
				return (toStringValue == null) ? super.toString() : toStringValue;
			}

		AlarmModelParameterKey(PiModelParameter.Type type, String toStringValue) {
			this.type = type;
			this.toStringValue = toStringValue;
		}

		AlarmModelParameterKey(PiModelParameter.Type type) {
			this.type = type;
			this.toStringValue = null;
		}
	}


	/**
	 * Updates a parameter key
	 * @param list list of lines in parameter file, KEY: Value will be added to the end of the file or the Value of
	 *             the KEY will be replaced
	 * @param AlarmModelParameterKey Key of the AlarmModelParameterKey to be added/replaced
	 * @param newValue replacement value for the KEY
	 * @return true if key was added or value was replaced
	 */
	private boolean updateKeyValuePair(ArrayList<String> list, AlarmModelParameterKey AlarmModelParameterKey, String newValue) {
		// Compare newValue to existing value
		String keyString = AlarmModelParameterKey.getOutputString();
		String keyValueString = AlarmModelParameterKey.getOutputString() + "=" + newValue;

		int keyIndex = -1;
		int i = 0;
		int numberOfLines = list.size();
		// Only a line that starts exactly with "KEY=" matches, so "KEY = x" is not found and a new
		// line is appended. Only the first match is updated; later duplicates stay as they are.
		while ((keyIndex == -1) && (i < numberOfLines)) {
			String line = list.get(i);
			boolean keyFoundOnLine = line.indexOf(keyString + "=") == 0;
			if (keyFoundOnLine) {
				keyIndex = i;
			}
			i++;
		}
		boolean changed = false;
		// A missing key is appended at the end of the file and counts as a change.
		if (keyIndex == -1) {
			list.add(keyValueString);
			changed = true;
			if (log.isDebugEnabled()) {
				log.debug("Added: " + keyValueString);
			}
		} else {
			String currentKeyValueString = list.get(keyIndex);
			if (!keyValueString.equals(currentKeyValueString)) {
				if (log.isDebugEnabled()) {
					log.debug("Replaced: " + currentKeyValueString + " by " + keyValueString);
				}
				list.set(keyIndex, keyValueString);
				changed = true;
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Unchanged: " + currentKeyValueString);
				}
			}
		}
		return changed;
	}

	/**
	 * Reads a boolean parameter from the model parameters
	 * @param parameterGroups group, which contains the general parameters
	 * @param fileAsList lines of the spi file
	 * @param keyID - name of the parameter in string table
	 * @return true if file changed
	 */
	private boolean updateBooleanParameter(PiModelParameterGroups parameterGroups,
										   ArrayList<String> fileAsList, AlarmModelParameterKey keyID) {
		// Assume no info means no error, if required an exception should be generated
		boolean changed = false;
		// Lookup uses the enum name, not getOutputString(). An absent parameter or null value
		// leaves the file untouched and returns false.
		PiModelParameter parm0 =  parameterGroups.getFirstOccurance(keyID.toString());
		if (parm0 != null) {
			final Boolean bool = parm0.getBoolValue();
			if (bool != null) {
				// Booleans are written as T or F.
				changed = updateKeyValuePair(fileAsList, keyID, bool ? "T" : "F");
			}
		}
		return changed;
	}

	/**
	 * Reads a integer parameter from the model parameters
	 * @param parameterGroups group, which contains the general parameters
	 * @param fileAsList lines of the spi file
	 * @param keyID key of the parameter
	 * @return true if file changed
	 */
	private boolean updateIntegerParameter(PiModelParameterGroups parameterGroups,
										   ArrayList<String> fileAsList, AlarmModelParameterKey keyID) {
		boolean changed = false;
		PiModelParameter parm0 =  parameterGroups.getFirstOccurance(keyID.toString());
		if (parm0 != null) {
			final Integer intV = parm0.getIntValue();
			if (intV != null) {
				changed = updateKeyValuePair(fileAsList, keyID, intV.toString());
			}
		}
		return changed;
	}

	private boolean updateDoubleParameter(PiModelParameterGroups parameterGroups,
										  ArrayList<String> fileAsList, AlarmModelParameterKey keyID) {
		boolean changed = false;
		PiModelParameter parm0 =  parameterGroups.getFirstOccurance(keyID.toString());
		if (parm0 != null) {
			final Double dblV = parm0.getDblValue();
			if (dblV != null) {
				// NaN is written as the missing value -999.
				if (Double.isNaN(dblV)) {
					changed = updateKeyValuePair(fileAsList, keyID, "-999");
				} else {
					String strValue = dblV.toString();

					// Strip all leading zeros
					while (strValue.startsWith("0")) {
						strValue = strValue.substring(1);
					}
					// Plain decimals lose their trailing zeros and point, so "100.0" becomes
					// "100". A value of "0.0" is reduced to "" and then restored to "0".
					if (strValue.contains(".") && !strValue.contains("E")) {
						// Strip all trailing zeros
						while (strValue.endsWith("0")) {
							strValue = strValue.substring(0, strValue.length() - 1);
						}
						// Strip a trailing decimal point
						if (strValue.endsWith(".")) {
							strValue = strValue.substring(0, strValue.length() -  1);
						}
						// 0.000 gets reduced to empty string
						if (strValue.isEmpty()) {
							strValue = "0";
						}
					}
					changed = updateKeyValuePair(fileAsList, keyID, strValue);
				}
			}
		}
		return changed;
	}

	/**
	 * Reads a string parameter from the model parameters
	 * @param parameterGroups group, which contains the general parameters
	 * @param fileAsList lines of the spi file
	 * @param keyID key of the parameter
	 * @return true if file changed
	 */
	private boolean updateStringParameter(PiModelParameterGroups parameterGroups,
										  ArrayList<String> fileAsList, AlarmModelParameterKey keyID) {
		boolean changed = false;
		PiModelParameter parm0 =  parameterGroups.getFirstOccurance(keyID.toString());
		if (parm0 != null) {
			final String strV0 = parm0.getStringValue();
			if (strV0 != null) {
				changed = updateKeyValuePair(fileAsList, keyID, strV0);
			}
		}
		return changed;
	}

	/**
	 * Reads a date/time parameter from the model parameters
	 * @param parameterGroups group, which contains the general parameters
	 * @param fileAsList lines of the spi file
	 * @param keyID key of the parameter
	 * @return true if file changed
	 */
	private boolean updateDateTimeParameter(PiModelParameterGroups parameterGroups,
											ArrayList<String> fileAsList, AlarmModelParameterKey keyID) {
		boolean changed = false;
		PiModelParameter parm0 =  parameterGroups.getFirstOccurance(keyID.toString());
		if (parm0 != null) {
			final UnmodifiableDate dateV0 = parm0.getDateTimeValue();
			if (dateV0 != null) {
				// Date/time values use the pattern dd.MM.yyyy HH.mm, in the run file's time zone.
				fastDateFormat = FastDateFormat.getInstance("dd.MM.yyyy HH.mm", piRunFileReader.getTimeZone(), Locale.US, fastDateFormat);
				changed = updateKeyValuePair(fileAsList, keyID, fastDateFormat.format(dateV0));
			}
		}
		return changed;
	}

	private boolean updateParameter(PiModelParameterGroups parameterGroups,
									ArrayList<String> fileAsList, AlarmModelParameterKey keyID) {
		// call one of the update[type] functions from above depending on type
		switch (keyID.getType()) {
			case STRING:
				return updateStringParameter(parameterGroups, fileAsList, keyID);
			case DATETIME:
				return updateDateTimeParameter(parameterGroups, fileAsList, keyID);
			case DOUBLE:
				return updateDoubleParameter(parameterGroups, fileAsList, keyID);
			case INTEGER:
				return updateIntegerParameter(parameterGroups, fileAsList, keyID);
			case BOOLEAN:
				return updateBooleanParameter(parameterGroups, fileAsList, keyID);
		}
		// Reached only for a type without a case above, such as a newly added
		// PiModelParameter.Type.
		throw new UnsupportedOperationException("type " + keyID.getType() + " not implemented");
	}


	/**
	 * Updates parameters in the parameter file, but only writes file if update is done
	 */
	public int updateParameterFile() throws IOException, InterruptedException {
		// The spi file is always dbam.spi in the run's work directory.
		File spiFile = new File(piRunFileReader.getWorkDir() + "/dbam.spi");
		if (log.isDebugEnabled()) {
			log.debug("Investigating spiFile " + spiFile.getAbsolutePath());
		}

		// Read existing spi file
		ArrayList<String> fileAsArrayList = new ArrayList<String>();
		// Existing lines are kept, including unrelated keys. A new file starts with the section
		// header line.
		if (spiFile.exists()) {
			final String[] lines = FileUtils.readAllLines(spiFile);
			for (final String line : lines) {
				fileAsArrayList.add(line);
			}
		} else {
			fileAsArrayList.add("[DBAM Spill Description File]");
		}

		// Start dealing with input properties
		final TimeZone timeZone = piRunFileReader.getTimeZone();
		File fileWithParameters = piRunFileReader.getInputParameterFile();
		final PiModelParametersReader reader = new PiModelParametersReader(fileWithParameters, timeZone);
		final PiModelParameterGroups parameterGroups = reader.getModelParameterGroups();

		int nParametersUpdated = 0;
		// Generate text for parameters.spi file
		for (final AlarmModelParameterKey key : AlarmModelParameterKey.values()) {
			if (updateParameter(parameterGroups, fileAsArrayList, key)) {
				nParametersUpdated++;
			}
		}
		File spillMassXml = new File(piRunFileReader.getWorkDir() + "/SpillMass.xml");
		boolean spillMassFileExists = spillMassXml.exists();
		if (!spillMassFileExists) {
			log.debug("No SpillMass table detected in " + spillMassXml.getCanonicalPath());
		} else {
			log.debug("Processing " + spillMassXml.getCanonicalPath());
			final PiTimeSeriesReader tableReader = new PiTimeSeriesReader(spillMassXml);
			final ArrayList<String> linesBeforeTable = new ArrayList<String>(fileAsArrayList);

			// Remove the table lines of an earlier run before writing the current table
			Iterator<String> lineIt = fileAsArrayList.iterator();
			while (lineIt.hasNext()) {
				String line = lineIt.next();
				if (line.startsWith("Column1=") || line.startsWith("Column2=") || line.startsWith("\"")) {
					lineIt.remove();
				}
			}

			// Table must be inline, must have two columns named datetime and spillrate
			updateKeyValuePair(fileAsArrayList, AlarmModelParameterKey.SpillMass, "table");

			// assume columns always in a certain order
			// Write the column definitions
			String lineToWrite = "Column1=datetime";
			fileAsArrayList.add(lineToWrite);
			lineToWrite = "Column2=spillrate [g/m3]";
			fileAsArrayList.add(lineToWrite);

			fastDateFormat = FastDateFormat.getInstance("dd.MM.yyyy HH.mm", timeZone, Locale.US, fastDateFormat);

			tableReader.setDefaultTimeZone(timeZone);
			tableReader.setMissingVal(-999.0F);
			// Only the first time series in SpillMass.xml is used. A file without series fails on
			// get(0).
			final TimeSeriesArray tsa0 = TimeSeriesUtils.read(spillMassXml, new PiTimeSeriesParser()).get(0);
			final int nrOfTimeSteps = tsa0.size();
			for (int i = 0; i < nrOfTimeSteps ; i ++) {
				final long time = tsa0.getTime(i);
				final float value = tsa0.getValue(i);
				String timeString = fastDateFormat.format(time);
				// Each row is a quoted time in the same date pattern, a space, then the float
				// value.
				fileAsArrayList.add("\"" + timeString + "\" " + value);
			}
			if (!fileAsArrayList.equals(linesBeforeTable)) {
				nParametersUpdated++;
			}
		}


		// simulation date
		fastDateFormat = FastDateFormat.getInstance("dd.MM.yyyy HH.mm", timeZone, Locale.US, fastDateFormat);
		// SimulationDate is always set from the run's time zero. This runs after the loop, so it
		// overrides any SimulationDate model parameter.
		UnmodifiableDate time0 = piRunFileReader.getTime0();
		String simulationDateString = fastDateFormat.format(time0);
		boolean changed = updateKeyValuePair(fileAsArrayList, AlarmModelParameterKey.SimulationDate, simulationDateString);
		if (changed) {
			if (log.isDebugEnabled()) {
				log.debug("Replacing " + AlarmModelParameterKey.SimulationDate + " with " + simulationDateString);
			}
			nParametersUpdated ++;
		}
		// ///////////////////////////////////////////////////////////////
		// Here everything should be written
		// ///////////////////////////////////////////////////////////////
		if (nParametersUpdated > 0) {
			if (log.isDebugEnabled()) {
				log.debug("Replaced " + nParametersUpdated + " parameters, writing parameters to spiFile " + spiFile.getAbsolutePath());
			}
			StringBuilder sb = new StringBuilder();
			Iterator<String> it = fileAsArrayList.iterator();
			while (it.hasNext()) {
				sb.append(it.next());
				if (it.hasNext()) {
					sb.append("\r\n");
				}
			}
			FileUtils.writeText(spiFile, sb.toString());
		}
		// ///////////////////////////////////////////////////////////////
		// Done writing spi file
		// ///////////////////////////////////////////////////////////////
		return nParametersUpdated;
	}

	public DBamParameterAdapter(PiRunFileReader piRunFileReader) {
		this.piRunFileReader = piRunFileReader;
	}
}
